// Stand-in for PullToRefresh's viewpager extra (a fork with a vertical pager, not served by any
// registry): the served PullToRefreshBase around a VerticalViewPager, pulled from its first page's
// top or its last page.
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<VerticalViewPager> {
	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected VerticalViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new VerticalViewPager(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().isAtPage(0);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = getRefreshableView().mAdapter;
		return adapter != null && getRefreshableView().isAtPage(adapter.getCount() - 1);
	}
}
