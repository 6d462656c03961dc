/*
 * Shows a two-page tab view. It inflates test_tabpage, links the indicator and the page view to
 * each other with two titles, then adds two CellLayout children, each using the launcher icon as
 * its background.
 */
package com.daldeto.paiyuanxian.example;

import android.app.Activity;
import android.os.Bundle;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.tabpage.CellLayout;
import com.daldeto.paiyuanxian.tabpage.TabPageIndicator;
import com.daldeto.paiyuanxian.tabpage.TabPageView;

public class ActivityTestTabPageView extends Activity {
	
	private TabPageView mWorkspace;// TabPage分页主视图
	private TabPageIndicator mTabPageIndicator;// TabPage分页标题指示器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_tabpage);
		mWorkspace = (TabPageView) findViewById(R.id.workspace);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		
		String[] tiltes = { "评论", "海报"};
		// 初始化TabPageView
		mTabPageIndicator.initTabPageView(mWorkspace, 0, tiltes,new int[]{});
		mWorkspace.setPageIndicator(mTabPageIndicator);
		
		// Two CellLayout children are added, matching the two titles passed to the indicator.
		CellLayout cellLayout = new CellLayout(this, null);
		cellLayout.setBackgroundResource(R.drawable.ic_launcher);
		mWorkspace.addView(cellLayout);
		
		cellLayout = new CellLayout(this, null);
		cellLayout.setBackgroundResource(R.drawable.ic_launcher);
		mWorkspace.addView(cellLayout);
	}
}
