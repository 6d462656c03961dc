/*
 * Horizontal pager: each child is measured to the full view size and laid out side by side, and
 * paging is done by scrolling this view's content. onInterceptTouchEvent claims a gesture only
 * once it is mostly horizontal. onTouchEvent then drags the scroll position and, on release, picks
 * a page from the fling velocity or the nearest page. snapToScreen starts a Scroller animation
 * that computeScroll advances frame by frame; it also records mCurrentScreen and tells the
 * indicator.
 */
package com.daldeto.paiyuanxian.tabpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 分页视图：每个子视图(CellLayout)占一整屏，横向排开。左右拖动翻页，松手时按速度翻到相邻页或
 * 停到最近的一页；每次定页后让TabPageIndicator选中同序号的标题。
 */
public class TabPageView extends ViewGroup {

	/**
	 * REST leaves touch events to the children; SCROLLING means this view owns the current
	 * gesture.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * 松手时超过这个横向速度(像素/秒)就翻到相邻页
	 */
	private static final int SNAP_VELOCITY = 600;
	/**
	 * Length of a snap animation in milliseconds.
	 */
	private static final int SNAP_DURATION = 500;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Page last chosen by snapToScreen, the only place it changes. It is the base for one-page
	 * flings and keeps the page in place on resize.
	 */
	private int mCurrentScreen = 0;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/**
	 * Position of the last handled event; each drag MOVE scrolls by the distance from here.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	private TabPageIndicator mPageIndicator;

	public TabPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new ElasticInterpolator(0.5f));
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setPageIndicator(TabPageIndicator pageIndicator) {
		mPageIndicator = pageIndicator;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 第i页放在i倍宽度处
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i covers x from i * width to (i + 1) * width in scroll coordinates.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Aborting first and jumping to mCurrentScreen * w keeps the page aligned. Otherwise
		// scrollX would still reflect the old width and show parts of two pages.
		mScroller.abortAnimation();
		scrollTo(mCurrentScreen * w, 0);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset turns false once the animation ends, which stops this redraw loop;
		// postInvalidate requests the next frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 滚动到第whichScreen页(超出范围时取最近的一页)，并让标题指示器选中该页。
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps to a real page. With 3 pages, 5 becomes 2 and -1 becomes 0. With no children, the
		// bound is -1, which max turns into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurrentScreen = whichScreen;
		// The delta is measured from the current scroll, so the animation starts wherever the drag
		// left off. Example: width 1080, scrollX 1500, target page 1 gives delta -420.
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
		invalidate();
		if (mPageIndicator != null) {
			mPageIndicator.indicate(whichScreen);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Adding half a width before integer division rounds to the nearest page. With width 1080,
		// scrollX 1600 gives 2140 / 1080 = 1, and 1700 gives 2240 / 1080 = 2. Width 0 before
		// layout keeps the current page.
		snapToScreen(width == 0 ? mCurrentScreen : (getScrollX() + width / 2) / width);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Once dragging has begun, later moves are claimed without re-checking the slop.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// 翻页动画还在进行时，按下即接管
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过系统阈值且大于纵向移动时开始翻页，纵向滑动留给页里的列表
			float xDiff = Math.abs(x - mLastMotionX);
			if (xDiff > mTouchSlop && xDiff > Math.abs(y - mLastMotionY)) {
				mTouchState = TOUCH_STATE_SCROLLING;
				// Resetting here makes the drag start from where the slop was crossed, so the page
				// does not jump by the slop distance.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true takes the gesture from the children, which then receive ACTION_CANCEL.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is obtained on the first event and recycled on UP or CANCEL, so each gesture
		// starts with a fresh one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touching during a snap stops the page where it is, and the new drag continues from
			// there.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖动范围限于第一页到最后一页
			int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
			// A finger moving right (x grows) lowers scrollX, which reveals the page on the left.
			int scrollX = getScrollX() + (int) (mLastMotionX - x);
			scrollTo(Math.max(0, Math.min(scrollX, maxScrollX)), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second, capped at the system maximum fling; a positive
			// value means the finger moved right.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// The fling is counted from mCurrentScreen, not the scroll position, so it moves at
			// most one page. Example: +800 on page 2 goes to page 1, while +300 falls through to
			// the nearest page.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel ignores velocity and settles on the nearest page.
			snapToDestination();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}
}
