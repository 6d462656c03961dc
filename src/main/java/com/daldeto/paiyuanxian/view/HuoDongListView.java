/*
 * Shows a paged list of HuoDongInfo items loaded through HuoDongTask. startBind resets paging and
 * fetches page 1. Each successful reply reaches the main-thread handler, which appends the items
 * to the accumulated list, stores the returned page and refreshes the adapter. A footer offers the
 * next page while pageNo is below totalPage. Tapping the footer calls requestData for pageNo + 1
 * and shows a loading state until the next successful reply resets the footer text.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.adapter.HuoDongAdapter;
import com.daldeto.paiyuanxian.bean.CommonPage;
import com.daldeto.paiyuanxian.bean.HuoDongInfo;
import com.daldeto.paiyuanxian.bean.HuoDongPageAndInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.HuoDongTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;

public class HuoDongListView extends ListView {
	private HuoDongAdapter huoDongAdapter;
	/**
	 * Last page returned by the server; null means nothing has loaded yet, so the next request
	 * asks for page 1.
	 */
	private CommonPage currentPage;
	private ArrayList<HuoDongInfo> currentHuoDongInfos = new ArrayList<HuoDongInfo>();
	private View moreView;
	private ProgressBar pb_loading;
	private TextView tv_load_msg;

	/**
	 * Runs on the main looper so it can change views. Only successful REQUEST_HUODONG replies
	 * change state, and other results leave the list, the page and the footer as they were.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_HUODONG:
				RequestResult result = (RequestResult) msg.obj;
				if (result.type == HttpTask.STATUS_SUCCESS) {
					final HuoDongPageAndInfo bean = (HuoDongPageAndInfo) result.datas.get("huoDongPageAndInfo");

					// 更新数据列表
					if (bean != null && bean.getData() != null) {
						// Items are appended, never replaced, so the list grows page by page. A
						// reply without data still refreshes the adapter.
						currentHuoDongInfos.addAll(bean.getData());
					}

					if (bean != null && bean.getPage() != null) {
						currentPage = bean.getPage();
					}

					huoDongAdapter.update(currentHuoDongInfos);

					// Example: pageNo 2 of totalPage 3 keeps or adds the footer and resets it to
					// the load-more text, while pageNo 3 of 3 removes it. The footer count check
					// keeps the same footer from being added twice.
					if (currentPage != null && currentPage.getPageNo() < currentPage.getTotalPage()) {
						if (getFooterViewsCount() == 0) {
							addFooterView(moreView);
						}
						onLoadMore();
					} else {
						if (getFooterViewsCount() > 0) {
							removeFooterView(moreView);
						}
					}
				}
			}
		}
	};

	public HuoDongListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HuoDongListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		moreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_more, null);
		moreView.setVisibility(View.VISIBLE);
		pb_loading = (ProgressBar) moreView.findViewById(R.id.pull_to_refresh_progress);
		tv_load_msg = (TextView) moreView.findViewById(R.id.load_more);
		// Requests the page after currentPage and switches the footer to its loading look, which
		// the handler resets on a successful reply.
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
				onLoading();
			}
		});

		huoDongAdapter = new HuoDongAdapter(getContext());
	}

	public void startBind(Context context) {
		// A fresh list and a null page make a rebind start again from page 1 instead of appending
		// to the old items.
		currentPage = null;
		currentHuoDongInfos = new ArrayList<HuoDongInfo>();
		setAdapter(huoDongAdapter);
		requestData();
	}

	public void requestData() {
		HttpTask task = new HuoDongTask(getContext(), eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Fixed filter values sent with every request; only the page number changes between calls.
		params.put("stuats", 1);
		params.put("stuatsFlag", 0);
		params.put("type", 0);
		// With currentPage at pageNo 4 this sends page.pageNo 5, and the page size is always
		// SyridexApp.DEFAULT_PAGE_SIZE.
		if (currentPage != null) {
			params.put("page.pageNo", currentPage.getPageNo() + 1);
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
		} else {
			params.put("page.pageNo", 1);
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
		}

		task.request(params);
	}

	private void onLoading() {
		pb_loading.setVisibility(VISIBLE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.dialog_tv));
	}

	/**
	 * 初始化加载更多数据显示
	 */
	public void onLoadMore() {
		pb_loading.setVisibility(GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_more));
	}

	/**
	 * 加载完毕
	 */
	public void onLoadComplete() {
		pb_loading.setVisibility(GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_over));
	}

	/**
	 * Shows the no-data text with the spinner hidden. Like onLoadComplete, it changes only the
	 * footer's contents, not whether the footer is attached.
	 */
	public void onLoadEmpty() {
		pb_loading.setVisibility(GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_no_data));
	}
}
