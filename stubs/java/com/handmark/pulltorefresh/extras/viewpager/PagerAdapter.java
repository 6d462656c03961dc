// Stand-in for PullToRefresh's viewpager extra (a fork with a vertical pager, not served by any
// registry): supplies the pages of a VerticalViewPager, as the support library's PagerAdapter does
// for a ViewPager.
package com.handmark.pulltorefresh.extras.viewpager;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	private VerticalViewPager mPager;

	public abstract int getCount();

	/** Adds the page for position to container and returns its key object. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);

	/** The page's new position after a data change, or POSITION_UNCHANGED / POSITION_NONE (rebuilt). */
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	public void notifyDataSetChanged() {
		if (mPager != null) {
			mPager.dataSetChanged();
		}
	}

	void setPager(VerticalViewPager pager) {
		mPager = pager;
	}
}
