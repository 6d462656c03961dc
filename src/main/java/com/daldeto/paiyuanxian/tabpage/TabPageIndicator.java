/*
 * Scrolling strip of text tabs, built from a titles array and an optional per-tab style array,
 * that is driven by a TabPageView. Tapping a tab only asks the TabPageView to snap to that screen.
 * indicate marks one tab selected and posts a runnable that scrolls the strip to center it, then
 * notifies the click listener. initTabPageView must run first, because indicate does nothing while
 * no page view is set. Each measure pass caps tab widths at a share of the available width, and
 * the TabView children read that cap.
 */
package com.daldeto.paiyuanxian.tabpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;

/**
 * This widget implements the dynamic action bar tab behavior that can change across different configurations or circumstances.
 */
public class TabPageIndicator extends HorizontalScrollView {

	public interface OnTabReselectedListener {
		/**
		 * Callback when a tab that is already selected is chosen again by the user. Some applications may use this action to return to the top
		 * level of a category.
		 * 
		 * @param position
		 *            Position of the current center item.
		 */
		public void onTabReselected(int position);
	}

	/**
	 * Called from the posted scroll runnable each time indicate selects a tab, not directly from
	 * the touch handler.
	 */
	public interface OnTabClickListener {
		public void onTabClick(int position);
	}

	/**
	 * Tab label that keeps its zero-based position in mIndex, which addTab sets. Its width is
	 * capped by the enclosing indicator's mMaxTabWidth.
	 */
	public class TabView extends TextView {
		
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_LEFT = 1;
        public static final int TYPE_RIGHT = 2;
		
		private int mIndex;

		public TabView(Context context) {
			super(context, null, R.attr.vpiTabPageIndicatorStyle);
		}

		/**
		 * attrs is ignored; only the style attribute that addTab chose is applied.
		 */
		public TabView(Context context, AttributeSet attrs, int defStyle) {
			super(context, null, defStyle);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Re-measure if we went beyond our maximum size.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}

		/**
		 * @return the zero-based position of the tab item that this view is
		 *         representing.
		 */
		public int getIndex() {
			return mIndex;
		}
	}

	/**
	 * Pending scroll runnable. It is kept so a newer selection or a detach can cancel it, and an
	 * attach can post it again.
	 */
	private Runnable mTabSelector;

	/**
	 * Forwards only the tab index to the TabPageView; this handler does not change the selected
	 * tab itself.
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			final int newSelected = tabView.getIndex();
			if (null != mTabPageView) {
				mTabPageView.snapToScreen(newSelected);
			}
		}
	};

	/**
	 * Sole child of the scroll view, holding one TabView per title; notifyDataSetChanged rebuilds
	 * it.
	 */
	private final LinearLayout mTabLayout;

	private TabPageView mTabPageView;

	private OnTabReselectedListener mTabReselectedListener;
	
	private OnTabClickListener mOnTabClickListener;

	/**
	 * Computed in onMeasure and read by every TabView's onMeasure; -1 means no cap.
	 */
	private int mMaxTabWidth;

	private String[] titles = new String[0];
	
	/**
	 * May be shorter than titles; tabs past its end get the default style.
	 */
	private int[] types = new int[0];

	private static final CharSequence EMPTY_TITLE = "";

	private int mSelectedTabIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		mTabLayout = new LinearLayout(getContext());
		// Wrap-content width lets the row grow wider than this view so it can scroll.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}
	
	public void setOnTabClickListener(OnTabClickListener listener) {
		mOnTabClickListener = listener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an exact width, the viewport is filled, so weighted tabs stretch when together they
		// are narrower than the view.
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = mTabLayout.getChildCount();
		// The cap divides the width by the tab count, up to a divisor of 4. Two tabs get half,
		// three a third, four or more a quarter, so six tabs in 720 px are each capped at 180 px.
		if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 3) {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 4;
			} else if (childCount > 2) {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 3;
			} else {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			mMaxTabWidth = -1;
		}

		// Width before this pass, compared afterwards to detect a size change that needs
		// recentring.
		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrolled) position.
			indicate(mSelectedTabIndex);
		}
	}

	/**
	 * Any pending scroll is cancelled before a new one is posted, so only the latest selection
	 * scrolls. The runnable runs later from the message queue.
	 */
	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Centers the tab: a tab at left 400 and width 200 in a 720-wide strip scrolls to
				// 400 - (720 - 200) / 2 = 140.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				if (null != mOnTabClickListener) {
					mOnTabClickListener.onTabClick(position);
				}
				// Cleared so a later attach does not post a scroll that has already run.
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	public void hide() {
		this.setVisibility(View.INVISIBLE);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTabSelector != null) {
			// Re-post the selector we saved
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	/**
	 * Picks the style attribute from type and tags the new tab with index. It then appends the tab
	 * with weight 1 and 12-pixel top and bottom margins.
	 */
	private void addTab(CharSequence text, int index, int type) {

		int vpiTabPageIndicatorStyle = R.attr.vpiTabPageIndicatorStyle; 
                                                                        
		switch (type) {
			case TabView.TYPE_LEFT:
				vpiTabPageIndicatorStyle = R.attr.vpiTabPageIndicatorStyleLeft;
				break;
			case TabView.TYPE_RIGHT:
				vpiTabPageIndicatorStyle = R.attr.vpiTabPageIndicatorStyleRight;
				break;
			default:
				break;
		}

		final TabView tabView = new TabView(getContext(), null, vpiTabPageIndicatorStyle);
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		lp.topMargin = 12;
		lp.bottomMargin = 12;
		lp.gravity = Gravity.CENTER_VERTICAL;

		mTabLayout.addView(tabView, lp);
	}

	private void addTab(CharSequence text, int index) {
		addTab(text, index, TabView.TYPE_DEFAULT);
	}

	/**
	 * Rebuilds every tab from titles, showing null titles as empty text, then clamps the selection
	 * to the last tab and applies it again. With no titles, count is 0 and the index becomes -1,
	 * so no tab is selected.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews(); 
		final int count = titles.length; 
		CharSequence title; 
		int type; 
		for (int i = 0; i < count; i++) { 
			title = titles[i]; 
			if (title == null) { 
				title = EMPTY_TITLE; 
			} 
			type = TabView.TYPE_DEFAULT; 
			if (i < types.length) { 
				type = types[i]; 
			} 
			addTab(title, i, type); 
		} 
		if (mSelectedTabIndex >= count) { 
			mSelectedTabIndex = count - 1; 
		} 

		indicate(mSelectedTabIndex); 
		requestLayout(); 
	}

	/**
	 * indicate runs before the rebuild so that position is stored in mSelectedTabIndex.
	 * notifyDataSetChanged then creates the new tabs and applies that stored selection to them.
	 */
	public void initTabPageView(TabPageView tabPageView, int position, String[] titles, int[] types) {
		mTabPageView = tabPageView; 

		if (null == titles) { 
			throw new IllegalStateException("titles cannot be null."); 
		} 

		this.titles = titles; 
		this.types = types; 

		indicate(position); 
		notifyDataSetChanged(); 
	} 

	/**
	 * Replaces only the titles; the types array stays, so styles follow position.
	 */
	public void updateTitles(String[] titles) {
		if (null == titles) {
			throw new IllegalStateException("titles cannot be null.");
		}
		this.titles = titles;
		notifyDataSetChanged();
	}

	/**
	 * Simulates a tap, so the TabPageView snaps as it would for a real tap; position must be
	 * within the current tab count.
	 */
	public void performClick(final int position) {
		mTabLayout.getChildAt(position).performClick();
	}

	/**
	 * Turns a fraction of the tab count into a tab: with 5 titles, 0.5 gives Math.round(2.5) = 3.
	 * It also makes the strip visible.
	 */
	public void indicate(float index) {
		this.show();
		final int item = Math.round(titles.length * index);
		indicate(item);
	}

	/**
	 * The selection is stored even when no tab matches it. Only the matching child is marked
	 * selected and gets a scheduled scroll.
	 */
	public void indicate(final int item) {

		if (null == mTabPageView) {
			return;
		}

		mSelectedTabIndex = item;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
			}
		}
	}

}
