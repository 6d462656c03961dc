/*
 * Lists the comments of one movie in pages fetched through MovieCommentTask. startBind stores the
 * movie id and a caller's container, sets the adapter and fetches page 1. Each successful reply
 * reaches the main-thread handler, which appends comments, stores the returned page and refreshes
 * the adapter. It also shows an empty-state view in the container while no comments exist. A
 * footer offers the next page while pageNo is below totalPage, and resetComment starts paging over
 * from page 1.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.adapter.CommentAdapter;
import com.daldeto.paiyuanxian.bean.CommentInfo;
import com.daldeto.paiyuanxian.bean.CommentPageAndInfo;
import com.daldeto.paiyuanxian.bean.CommonPage;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.MovieCommentTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MovieDetailListView1 extends ListView {
	/**
	 * Sent as movieId in every request and set only by startBind.
	 */
	private String movie_id;
	private CommonPage currentCommonPageBean;
	private ArrayList<CommentInfo> currentCommentBean = new ArrayList<CommentInfo>();
	private CommentAdapter commentAdapter;
	/**
	 * Container owned by the caller, which the handler clears on every successful reply, so
	 * startBind must run before any reply arrives.
	 */
	private LinearLayout layoutExtra;
	private View moreView;
	private View layoutEmpty;
	private ProgressBar pb_loading;
	private TextView tv_load_msg;
	DisplayImageOptions options;
	
	/**
	 * Only successful REQUEST_MOVIE_COMMENT replies change state; other results leave the list,
	 * the page, the container and the footer as they were.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_MOVIE_COMMENT:
				RequestResult result = (RequestResult) msg.obj;
				if (result.type == HttpTask.STATUS_SUCCESS) {
					final CommentPageAndInfo bean = (CommentPageAndInfo) result.datas.get("commentData");
					// 更新数据列表
					if (bean != null && bean.getData() != null) {
						currentCommentBean.addAll(bean.getData());
					}
					if(bean != null && bean.getPage() != null) {
						currentCommonPageBean = bean.getPage();
					}
					commentAdapter.update(currentCommentBean);
					// layoutEmpty is one view reused across replies. Clearing the container first
					// detaches it, because adding a view that still has a parent throws
					// IllegalStateException.
					layoutExtra.removeAllViews();
					// Checks the accumulated list, so the empty view appears only while no loaded
					// page has had comments.
					if (currentCommentBean.size() == 0) {
						layoutExtra.addView(layoutEmpty);
					}
					// Example: pageNo 1 of totalPage 2 keeps the footer with the load-more text,
					// while pageNo 2 of 2 removes it.
					if (currentCommonPageBean != null && currentCommonPageBean.getPageNo() < currentCommonPageBean.getTotalPage()) {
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
				break;
			}
		}
	};

	public MovieDetailListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MovieDetailListView1(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
		moreView = mLayoutInflater.inflate(R.layout.layout_footer_more, null);
		moreView.setVisibility(View.VISIBLE);
		pb_loading = (ProgressBar) moreView.findViewById(R.id.pull_to_refresh_progress);
		tv_load_msg = (TextView) moreView.findViewById(R.id.load_more);
		// Asks for the page after the last one loaded and shows the loading state until a
		// successful reply resets it.
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
				onLoading();
			}
		});

		commentAdapter = new CommentAdapter(getContext());
		// Inflated once here and reused by the handler for every empty result.
		layoutEmpty = mLayoutInflater.inflate(R.layout.layout_comment_empty, null);
	}

	public void startBind(String id, LinearLayout empty_layout) {
		this.movie_id = id;
		this.layoutExtra = empty_layout;
		setAdapter(commentAdapter);
		requestData();
	}

	/**
	 * 功能描述：发表评论后刷新
	 */
	public void resetComment(){
		// A null page and a new list make the next reply start over from page 1, for example after
		// a comment is posted, instead of appending. The adapter keeps showing the old comments
		// until that reply arrives.
		currentCommonPageBean = null;
		currentCommentBean = new ArrayList<CommentInfo>();
		requestData();
	}
	
	
	public void requestData() {
		HttpTask task = new MovieCommentTask(getContext(), eventHandler, false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("movieId", movie_id);
		// With currentCommonPageBean at pageNo 2 this sends page.pageNo 3, and the size is always
		// SyridexApp.DEFAULT_PAGE_SIZE.
		if (currentCommonPageBean != null) {
			params.put("page.pageNo", currentCommonPageBean.getPageNo() + 1);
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
		// Hides the spinner and shows the load-over text. Like onLoadEmpty, it changes only the
		// footer's contents, not whether the footer is attached.
		pb_loading.setVisibility(GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_over));
	}

	public void onLoadEmpty() {
		pb_loading.setVisibility(GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_no_data));
	}
}
