// Stand-in for PinnedHeaderListView (za.co.immedia, not served by any registry): a ListView over a
// SectionedBaseAdapter that keeps the header of the top visible section pinned at its top; the next
// section's header pushes it up (the adapter's onOver / onEndOver say when), and a tap on the pinned
// header clicks it.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
	private OnScrollListener mOnScrollListener;
	private View mCurrentHeader;
	private int mCurrentSection = -1;
	private int mHeaderOffset;
	private boolean mOver;
	private boolean mHeaderTouched;
	private float mDownY;

	/**
	 * This is the only constructor here, while the library's PinnedHeaderListView also has
	 * (Context) and (Context, AttributeSet, int) constructors, so code calling those will not
	 * compile against this stub.
	 */
	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	/** The pinned header, or null while no section is at the top. */
	public View getCurrentHeader() {
		return mCurrentHeader;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		updateHeader(firstVisibleItem);
	}

	@Override
	protected void layoutChildren() {
		// 数据可能已变，置顶的分组头重新绑定
		mCurrentSection = -1;
		super.layoutChildren();
	}

	private SectionedBaseAdapter sectionedAdapter() {
		Adapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
	}

	private void updateHeader(int firstVisibleItem) {
		SectionedBaseAdapter adapter = sectionedAdapter();
		int position = firstVisibleItem - getHeaderViewsCount();
		if (adapter == null || position < 0 || position >= adapter.getCount() || getChildCount() == 0) {
			mCurrentHeader = null;
			mCurrentSection = -1;
			setOver(adapter, false);
			invalidate();
			return;
		}
		int section = adapter.getSectionForPosition(position);
		if (section != mCurrentSection) {
			mCurrentHeader = adapter.getSectionHeaderView(section, mCurrentHeader, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			if (mCurrentHeader.getLayoutParams() == null) {
				mCurrentHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			int height = mCurrentHeader.getLayoutParams().height;
			mCurrentHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height > 0
					? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mCurrentHeader.layout(0, 0, width, mCurrentHeader.getMeasuredHeight());
			mCurrentSection = section;
		}
		mHeaderOffset = 0;
		int next = adapter.getSectionStart(section + 1) + getHeaderViewsCount() - firstVisibleItem;
		if (section + 1 < adapter.getSectionCount() && next < getChildCount()) {
			int top = getChildAt(next).getTop() - getPaddingTop();
			mHeaderOffset = Math.min(0, top - mCurrentHeader.getHeight());
		}
		setOver(adapter, mHeaderOffset < 0);
		invalidate();
	}

	private void setOver(SectionedBaseAdapter adapter, boolean over) {
		if (over != mOver) {
			mOver = over;
			if (adapter == null) {
				return;
			}
			if (over) {
				adapter.onOver(this);
			} else {
				adapter.onEndOver(this);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCurrentHeader != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
			canvas.clipRect(0, 0, mCurrentHeader.getWidth(), mCurrentHeader.getHeight());
			mCurrentHeader.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float y = ev.getY() - getPaddingTop() - mHeaderOffset;
			mHeaderTouched = mCurrentHeader != null && y >= 0 && y < mCurrentHeader.getHeight();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mHeaderTouched = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mHeaderTouched) {
				// 点的是置顶的分组头，不是它下面的行
				mHeaderTouched = false;
				mCurrentHeader.performClick();
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
