/*
 * Pull-to-refresh list whose inner refreshable view is a PinnedHeaderListView instead of a plain
 * ListView. The constructors only pass their arguments on to the superclass.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class PinnedHeaderPullToRefreshListView extends PullToRefreshListView {

	public PinnedHeaderPullToRefreshListView(Context context) {
		super(context);
	}

	public PinnedHeaderPullToRefreshListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PinnedHeaderPullToRefreshListView(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Builds the inner list through createListView and gives it android.R.id.list, the
		// framework's standard list id, so code that looks the list up by that id finds it.
		ListView lv = createListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		return new PinnedHeaderListView(context, attrs);
	}

}
