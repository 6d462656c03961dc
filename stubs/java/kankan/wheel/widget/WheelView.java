// Stand-in for android-wheel (kankan.wheel, not served by any registry): a vertical wheel showing
// its adapter's items, the current one centred between two lines; drag or fling turns it, and it
// settles on the item nearest the centre.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
	private WheelViewAdapter mAdapter;
	private final LinearLayout mItemsLayout;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	/** 内容相对当前项居中位置向下的偏移，像素 */
	private int mOffset;
	private final Scroller mScroller;
	private int mLastScrollerY;
	private boolean mJustifying;
	private VelocityTracker mVelocity;
	private float mLastY;
	private final Paint mPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		mPaint.setColor(0xFFAAAAAA);
		mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mItemsLayout.removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			mItemsLayout.addView(adapter.getItem(i, null, mItemsLayout));
		}
		setCurrentItem(mCurrentItem);
		requestLayout();
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		// Out-of-range indices are clamped to the first or last item here, and with no adapter the
		// index becomes 0. The non-cyclic WheelView of android-wheel instead ignores an index
		// outside its items, and does nothing without an adapter.
		mCurrentItem = Math.max(0, Math.min(count - 1, index));
		mOffset = 0;
		mScroller.forceFinished(true);
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int itemHeight() {
		return mItemsLayout.getChildCount() > 0 && mItemsLayout.getChildAt(0).getMeasuredHeight() > 0
				? mItemsLayout.getChildAt(0).getMeasuredHeight() : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mItemsLayout.measure(widthMeasureSpec, unspecified);
		int width = resolveSize(mItemsLayout.getMeasuredWidth(), widthMeasureSpec);
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
		mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
		setMeasuredDimension(width, resolveSize(itemHeight() * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemH = itemHeight();
		float centre = getHeight() / 2f;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(0, centre - (mCurrentItem + 0.5f) * itemH + mOffset);
		mItemsLayout.draw(canvas);
		canvas.restore();
		canvas.drawLine(0, centre - itemH / 2f, getWidth(), centre - itemH / 2f, mPaint);
		canvas.drawLine(0, centre + itemH / 2f, getWidth(), centre + itemH / 2f, mPaint);
	}

	/** Turns the wheel by dy pixels (down shows earlier items); true when it stopped at an end. */
	private boolean scrollByPx(int dy) {
		int itemH = itemHeight();
		int max = Math.max(0, mItemsLayout.getChildCount() - 1) * itemH;
		int pos = mCurrentItem * itemH - mOffset - dy;
		int clamped = Math.max(0, Math.min(max, pos));
		mCurrentItem = (clamped + itemH / 2) / itemH;
		mOffset = mCurrentItem * itemH - clamped;
		invalidate();
		return clamped != pos;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = ev.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollByPx((int) (ev.getY() - mLastY));
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocity.computeCurrentVelocity(1000);
			int vy = (int) mVelocity.getYVelocity();
			mVelocity.recycle();
			mVelocity = null;
			mLastScrollerY = 0;
			mJustifying = Math.abs(vy) < ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
			if (mJustifying) {
				mScroller.startScroll(0, 0, 0, -mOffset);
			} else {
				mScroller.fling(0, 0, 0, vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			}
			removeCallbacks(mAnimation);
			postOnAnimation(mAnimation);
			break;
		}
		return true;
	}

	/** Runs the fling, then the settling on the nearest item, frame by frame. */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				return;
			}
			int y = mScroller.getCurrY();
			boolean atEnd = scrollByPx(y - mLastScrollerY);
			mLastScrollerY = y;
			if (atEnd || mScroller.isFinished()) {
				mScroller.forceFinished(true);
				if (!mJustifying && mOffset != 0) {
					// 停在最近的一项上
					mJustifying = true;
					mLastScrollerY = 0;
					mScroller.startScroll(0, 0, 0, -mOffset);
				}
			}
			postOnAnimation(this);
		}
	};
}
