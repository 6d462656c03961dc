// Stand-in for PullToRefresh's viewpager extra (a fork with a vertical pager, not served by any
// registry): a ViewPager turned on its side. Pages come from a PagerAdapter, stacked top to bottom;
// the current page and one on each side are kept instantiated. A vertical drag or fling moves one
// page and settles, setCurrentItem jumps, and OnPageChangeListener hears of it all.
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VerticalViewPager extends ViewGroup {
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		/** 0 idle, 1 dragging, 2 settling */
		void onPageScrollStateChanged(int state);
	}

	private static class ItemInfo {
		Object object;
		int position;
	}

	PagerAdapter mAdapter;
	private int mCurItem;
	private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private OnPageChangeListener mListener;
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private float mDownX, mDownY, mLastY;
	private boolean mDragging;
	private int mScrollState;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.setPager(null);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.setPager(this);
			populate();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Jumps to item; onPageSelected follows when it differs from the current one, its page in place. */
	public void setCurrentItem(int item) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(mAdapter.getCount() - 1, item));
		boolean changed = item != mCurItem;
		mCurItem = item;
		mScroller.forceFinished(true);
		setScrollState(0);
		populate();
		scrollTo(0, item * getHeight());
		if (changed && mListener != null) {
			mListener.onPageSelected(item);
		}
	}

	boolean isAtPage(int item) {
		return mAdapter != null && mAdapter.getCount() > 0 && mCurItem == item && getScrollY() == item * getHeight();
	}

	/** Instantiates the current page and its neighbours, destroys the rest. */
	private void populate() {
		// Android's ViewPager throws when the adapter's count has changed without
		// notifyDataSetChanged. Here whatever getCount returns is used as it is.
		int count = mAdapter.getCount();
		int first = Math.max(0, mCurItem - 1), last = Math.min(count - 1, mCurItem + 1);
		for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext();) {
			ItemInfo ii = it.next();
			if (ii.position < first || ii.position > last) {
				mAdapter.destroyItem(this, ii.position, ii.object);
				it.remove();
			}
		}
		for (int p = first; p <= last; p++) {
			if (infoForPosition(p) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = p;
				ii.object = mAdapter.instantiateItem(this, p);
				mItems.add(ii);
			}
		}
		requestLayout();
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	/** Moves or drops pages as getItemPosition says (POSITION_NONE: rebuilt), then fills in again. */
	void dataSetChanged() {
		int count = mAdapter.getCount();
		for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext();) {
			ItemInfo ii = it.next();
			int position = mAdapter.getItemPosition(ii.object);
			if (position == PagerAdapter.POSITION_UNCHANGED && ii.position < count) {
				continue;
			}
			// Android's ViewPager moves the current item along with its page when getItemPosition
			// gives that page a new place. Here mCurItem is only kept in range, so after such a
			// move the pager shows whatever item now sits at the old index.
			if (position == PagerAdapter.POSITION_NONE || position == PagerAdapter.POSITION_UNCHANGED || position >= count) {
				mAdapter.destroyItem(this, ii.position, ii.object);
				it.remove();
			} else {
				ii.position = position;
			}
		}
		mCurItem = Math.max(0, Math.min(count - 1, mCurItem));
		if (count > 0) {
			populate();
		}
		scrollTo(0, mCurItem * getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			int top = ii == null ? 0 : ii.position * height;
			child.layout(0, top, r - l, top + height);
		}
		if (!mDragging && mScroller.isFinished()) {
			scrollTo(0, mCurItem * height);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null && getHeight() > 0) {
			int position = t / getHeight();
			mListener.onPageScrolled(position, (t % getHeight()) / (float) getHeight(), t % getHeight());
		}
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** Runs the settling animation frame by frame. */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postOnAnimation(this);
			} else {
				setScrollState(0);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocity.clear();
		}
		mVelocity.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDragIfSwiping(ev);
		}
		return mDragging;
	}

	/** A drag starts once the finger has gone past the touch slop, more up or down than across. */
	private void startDragIfSwiping(MotionEvent ev) {
		float dy = Math.abs(ev.getY() - mDownY);
		if (!mDragging && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > Math.abs(ev.getX() - mDownX)) {
			mDragging = true;
			mScroller.forceFinished(true);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			setScrollState(1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfSwiping(ev);
			if (mDragging) {
				int max = (mAdapter.getCount() - 1) * getHeight();
				scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) (mLastY - ev.getY()))));
			}
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		// ACTION_CANCEL settles here exactly as ACTION_UP does, so it can land on another page.
		// Android's ViewPager instead scrolls back to the current page on cancel.
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				mVelocity.computeCurrentVelocity(1000);
				float vy = mVelocity.getYVelocity();
				int fling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
				// Here the fling velocity alone, or the half-page mark, picks the page. Android's
				// ViewPager also needs a minimum fling distance. Example with 1000 px pages: a
				// slow lift at scrollY 1499 gives (1499 + 500) / 1000 = page 1, and at 1500 it
				// gives page 2.
				int page = vy > fling ? mCurItem - 1 : vy < -fling ? mCurItem + 1
						: (getScrollY() + getHeight() / 2) / Math.max(1, getHeight());
				page = Math.max(0, Math.min(mAdapter.getCount() - 1, page));
				boolean changed = page != mCurItem;
				mCurItem = page;
				populate();
				setScrollState(2);
				mScroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY());
				removeCallbacks(mAnimation);
				postOnAnimation(mAnimation);
				if (changed && mListener != null) {
					mListener.onPageSelected(page);
				}
			}
			break;
		}
		return true;
	}
}
