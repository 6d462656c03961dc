/*
 * Pages a user's capture history into the list, appending each page as it arrives. startBind
 * resets the paging state and asks for page one. requestData sends the account id, the device id
 * and the next page number through CaptureHistoryTask, and the reply comes back to eventHandler.
 * The handler grows currentCaptureHistoryInfos, stores the returned page, refreshes the adapter,
 * and shows the footer only while pages remain; tapping the footer fetches the next page.
 * filterData and reset swap what the adapter shows without touching the stored list.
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

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.adapter.CaptureHistoryAdapter;
import com.daldeto.paiyuanxian.bean.CaptureHistoryInfo;
import com.daldeto.paiyuanxian.bean.CaptureHistoryPageAndInfo;
import com.daldeto.paiyuanxian.bean.CommonPage;
import com.daldeto.paiyuanxian.http.core.CaptureHistoryTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CaptureHistoryListView extends ListView {
	private View moreView;
	private ProgressBar pb_loading;// 加载更多进度条
	private TextView tv_load_msg;// 加载更多proressBar文字显示
	
	/**
	 * Last page descriptor returned by the server; null means nothing has loaded yet, so the next
	 * request asks for page 1.
	 */
	private CommonPage currentPage;
	/**
	 * Every item loaded so far across all pages; filterData shows a subset of it and reset shows
	 * it whole again.
	 */
	private ArrayList<CaptureHistoryInfo> currentCaptureHistoryInfos = new ArrayList<CaptureHistoryInfo>();
	private CaptureHistoryAdapter captureHistoryAdapter;
	
	/**
	 * Bound to the main looper so replies are handled on the UI thread, where the adapter and
	 * footer may be changed.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case HttpTask.REQUEST_CAPTURE_HISTORY:
					RequestResult requestResult = (RequestResult)msg.obj;
					if(requestResult.type == HttpTask.STATUS_SUCCESS){
						CaptureHistoryPageAndInfo captureHistoryPageAndInfo = (CaptureHistoryPageAndInfo)requestResult.datas.get("captureHistoryPageAndInfo");
						if(captureHistoryPageAndInfo != null && captureHistoryPageAndInfo.getData() != null){
							// Appends rather than replaces, so a page's rows follow those of every
							// earlier page.
							currentCaptureHistoryInfos.addAll(captureHistoryPageAndInfo.getData());
						}
						
						if(captureHistoryPageAndInfo != null && captureHistoryPageAndInfo.getPage() != null){
							// The previous page is kept when a reply carries none, so paging does
							// not fall back to page 1.
							currentPage = captureHistoryPageAndInfo.getPage();
						}
						
						captureHistoryAdapter.update(currentCaptureHistoryInfos);
						
						// The footer stays while pages remain: with pageNo 2 of totalPage 3 it
						// shows the load-more text, and after page 3 arrives 3 < 3 fails and it is
						// removed. If no page was ever received, currentPage is null and the
						// footer is removed.
						if(currentPage != null && currentPage.getPageNo() < currentPage.getTotalPage()){
							// Guard keeps the footer from being added a second time across
							// successive pages.
							if(getFooterViewsCount() == 0){
								addFooterView(moreView);
							}
							onLoadMore();
						}else{
							if(getFooterViewsCount() > 0){
								removeFooterView(moreView);
							}
						}
					}else{
						// On failure the list and currentPage are left as they were, so a later
						// request asks for the same page number again.
						UIUtil.showMessageText(getContext(), requestResult.message);
					}
					break;
			}
		}
	};
	
	public CaptureHistoryListView(Context context){
		super(context);
		init();
	}
	
	public CaptureHistoryListView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	private void init(){
		// The footer is inflated once and reused; the handler attaches and detaches it as pages
		// remain or run out.
		moreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_more, null);
		moreView.setVisibility(View.VISIBLE);
		pb_loading = (ProgressBar) moreView.findViewById(R.id.pull_to_refresh_progress);
		tv_load_msg = (TextView) moreView.findViewById(R.id.load_more);
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the page after currentPage and puts the footer into its loading state
				// until the reply resets it.
				requestData();
				onLoading();
			}
		});
		
		this.captureHistoryAdapter = new CaptureHistoryAdapter(getContext());
	}
	
	public void startBind(Context context){
		this.currentPage = null;
		// A fresh list together with a null currentPage makes the first reply start the list from
		// page 1.
		currentCaptureHistoryInfos = new ArrayList<CaptureHistoryInfo>();
		setAdapter(this.captureHistoryAdapter);
		requestData();
	}
	
	public void requestData(){
		HttpTask httpTask = new CaptureHistoryTask(getContext(), eventHandler, true);
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("userAccount", LoginUtils.getValueByKey(getContext(), "uid"));
		params.put("macCode", SyridexApp.deviceId);
		if(currentPage != null){
			// Next page is one past the last received one, e.g. pageNo 4 after page 3; the page
			// size is the app-wide default either way.
			params.put("page.pageNo", currentPage.getPageNo() + 1);
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
		}else{
			params.put("page.pageNo", 1);
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
		}
		httpTask.request(params);
	}
	
	/**
	 * Case-sensitive substring match on the name; items with a null name never match, and an empty
	 * keyword matches every named item. Only the adapter's contents change, so a page arriving
	 * later shows the full list again.
	 */
	public void filterData(String keyWord){
		ArrayList<CaptureHistoryInfo> data = new ArrayList<CaptureHistoryInfo>();
		for(int i = 0;i < currentCaptureHistoryInfos.size();i++){
			CaptureHistoryInfo temp = currentCaptureHistoryInfos.get(i);
			if(temp.getName() != null && temp.getName().contains(keyWord)){
				data.add(temp);
			}
		}
		
		captureHistoryAdapter.update(data);
	}
	
	public void reset(){
		captureHistoryAdapter.update(currentCaptureHistoryInfos);
	}
	
	/**
	 * Footer state while a request is in flight: spinner shown with the R.string.dialog_tv text.
	 */
	private void onLoading() {
		pb_loading.setVisibility(View.VISIBLE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.dialog_tv));
	}

	/**
	 * Idle footer state offering more pages; the handler sets it whenever pages remain.
	 */
	public void onLoadMore() {
		pb_loading.setVisibility(View.GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_more));
	}

	public void onLoadComplete() {
		pb_loading.setVisibility(View.GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_over));
	}

	public void onLoadEmpty() {
		pb_loading.setVisibility(View.GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_no_data));
	}
}
