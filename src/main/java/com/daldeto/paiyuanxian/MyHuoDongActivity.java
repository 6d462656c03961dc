/*
 * Shows the user's activities in two tabs, "in progress" and "completed". initView links the tab
 * indicator and the page view to each other. initData then adds one list page per tab in title
 * order, setting each page's flag to its tab index before starting its binding.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.view.View;

import com.daldeto.paiyuanxian.tabpage.TabPageIndicator;
import com.daldeto.paiyuanxian.tabpage.TabPageView;
import com.daldeto.paiyuanxian.view.MyHuodongListView;

public class MyHuoDongActivity extends BaseActivity {

	private TabPageIndicator tabHuodong;
	private TabPageView tpvHuodong;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_huodong);
		
		initView();
		
		initData();
	}
	
	
	private void initView() {
		tabHuodong = (TabPageIndicator) findViewById(R.id.tab_huodong);
		tpvHuodong = (TabPageView) findViewById(R.id.tpv_huodong);
		
		/* 初始化TabPageIndicator */
		String[] showTitle = new String[]{"正在参加", "已完成"};
		
		// Opens on tab 0, and the titles set the tab count to two.
		tabHuodong.initTabPageView(tpvHuodong, 0, showTitle, new int[]{});
		tpvHuodong.setPageIndicator(tabHuodong);
		
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	
	private void initData() {
		// 每个标签一页活动列表
		for (int i = 0; i < 2; i++) {
			MyHuodongListView listView = new MyHuodongListView(this, null);
			tpvHuodong.addView(listView);
			// Set before startBind, so each page binds with its own tab's flag; the page order
			// must match showTitle.
			listView.setCompleteFlag(i); // 0 正在参加, 1 已完成
			listView.startBind(this);
		}
	}
	
}
