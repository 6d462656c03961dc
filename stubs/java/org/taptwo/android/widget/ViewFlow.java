// Stand-in for ViewFlow (org.taptwo, not served by any registry): shows its adapter's views as
// full-width pages in a row; a horizontal swipe or fling moves one page, setSelection jumps to a
// page, and the attached CircleFlowIndicator follows.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private int mCurrent;
	private CircleFlowIndicator mIndicator;
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mCurrent = initialPosition;
		rebuild();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		return mCurrent < getChildCount() ? getChildAt(mCurrent) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrent;
	}

	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		snapTo(position, false);
	}

	/** Builds one child per adapter item, handing the old child of that place back as convertView. */
	private void rebuild() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// This stub makes a child for every adapter item at once. ViewFlow instead keeps loaded
		// only the current page and a side buffer of pages on each side of it.
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			addViewInLayout(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		mCurrent = Math.max(0, Math.min(count - 1, mCurrent));
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.requestLayout();
			mIndicator.invalidate();
		}
	}

	private void snapTo(int page, boolean animate) {
		mCurrent = Math.max(0, Math.min(getChildCount() - 1, page));
		int dx = mCurrent * getWidth() - getScrollX();
		if (animate) {
			mScroller.startScroll(getScrollX(), 0, dx, 0);
			removeCallbacks(mAnimation);
			postOnAnimation(mAnimation);
		} else {
			scrollTo(mCurrent * getWidth(), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		height = resolveSize(height, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrent * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mIndicator != null) {
			mIndicator.invalidate();
		}
	}

	/** Runs the Scroller's animation frame by frame. */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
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
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDragIfSwiping(ev);
		}
		return mDragging;
	}

	/** A drag starts once the finger has gone past the touch slop, more across than up or down. */
	private void startDragIfSwiping(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (!mDragging && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			mScroller.forceFinished(true);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfSwiping(ev);
			if (mDragging) {
				int max = Math.max(0, getChildCount() - 1) * getWidth();
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - ev.getX()))), 0);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				float vx = mVelocity.getXVelocity();
				int fling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
				int page = vx > fling ? mCurrent - 1 : vx < -fling ? mCurrent + 1
						: (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				mDragging = false;
				snapTo(page, true);
			}
			break;
		}
		return true;
	}
}
