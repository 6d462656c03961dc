// Stand-in for HorizontalImageScroller (com.twotoasters, not served by any registry): lays its
// adapter's views out side by side in a row that scrolls and flings horizontally, reports a tap on
// an item to the OnItemClickListener, and marks the current image (View.setSelected) and scrolls it
// into view.
package com.twotoasters.android.horizontalimagescroller.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class HorizontalImageScroller extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mCurrentIndex = -1;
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

	public HorizontalImageScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		rebuild();
	}

	public void setCurrentImageIndex(int index) {
		mCurrentIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		View child = getSelectedView();
		if (child != null && getWidth() > 0) {
			if (child.getLeft() < getScrollX()) {
				scrollTo(child.getLeft(), 0);
			} else if (child.getRight() > getScrollX() + getWidth()) {
				scrollTo(Math.min(maxScroll(), child.getRight() - getWidth()), 0);
			}
		}
	}

	@Override
	public View getSelectedView() {
		return mCurrentIndex >= 0 && mCurrentIndex < getChildCount() ? getChildAt(mCurrentIndex) : null;
	}

	@Override
	public void setSelection(int position) {
		setCurrentImageIndex(position);
	}

	/** Builds one child per adapter item, handing the old child of that place back as convertView. */
	private void rebuild() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
			child.setSelected(i == mCurrentIndex);
		}
		requestLayout();
		invalidate();
	}

	private int maxScroll() {
		int right = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
		return Math.max(0, right + getPaddingRight() - getWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight(), height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		scrollTo(Math.min(getScrollX(), maxScroll()), 0);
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
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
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
				scrollTo(Math.max(0, Math.min(maxScroll(), getScrollX() + (int) (mLastX - ev.getX()))), 0);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				mScroller.fling(getScrollX(), 0, -(int) mVelocity.getXVelocity(), 0, 0, maxScroll(), 0, 0);
				removeCallbacks(mAnimation);
				postOnAnimation(mAnimation);
			} else {
				int x = (int) ev.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}
}
