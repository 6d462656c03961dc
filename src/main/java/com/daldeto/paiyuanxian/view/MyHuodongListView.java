/*
 * Shows the signed-in user's activity list as a paged ListView. Each request loads one page, and
 * its items are appended to those already shown. startBind is the entry point: it resets paging,
 * attaches the adapter (which requestData alone does not do) and asks for page 1. requestData asks
 * for the page after currentPage. eventHandler takes each reply, appends its items, stores the
 * returned page and decides whether the tap-to-load footer stays. When a reply leaves nothing
 * accumulated, the list is swapped for emptyView until the next startBind.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CommonPage;
import com.daldeto.paiyuanxian.bean.HuoDongInfo;
import com.daldeto.paiyuanxian.bean.HuoDongPageAndInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.MyHuoDongTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.tabpage.CellLayout;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyHuodongListView extends CellLayout {
	
	private LayoutInflater mLayoutInflater = null;
	
	private ListView lvMyHuoDong;
	
	private MyHuoDongAdapter myHuoDongAdapter;
	
	private View emptyView;
	
	private LoadingView loadingView;
	
	/**
	 * Footer row of the list. It is attached only while the latest reply reports more pages, and
	 * tapping it fetches the next page.
	 */
	private View moreView;
	
	private ProgressBar pb_loading;
	
	private TextView tv_load_msg;
	
	/**
	 * Page info from the latest reply. Null means nothing has loaded yet, so the next request asks
	 * for page 1.
	 */
	private CommonPage currentPage;
	
	/**
	 * Items accumulated across all loaded pages. The adapter is handed this same list on each
	 * reply.
	 */
	private ArrayList<HuoDongInfo> currentHuoDongInfos = new ArrayList<HuoDongInfo>();
	
	/**
	 * Set once a request has been sent and never cleared in this class.
	 */
	private boolean isUpdate = false;

	/**
	 * Sent as the completeFlag request parameter, so set it before startBind for it to affect the
	 * first page.
	 */
	private int completeFlag;

	public MyHuodongListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLayoutInflater = LayoutInflater.from(getContext());
		lvMyHuoDong = new ListView(getContext());
		myHuoDongAdapter = new MyHuoDongAdapter();
		loadingView = new LoadingView(getContext());
		loadingView.showLoading(R.color.black, "正在努力为您加载数据");
		emptyView = mLayoutInflater.inflate(R.layout.layout_paiqi_empty_view, null);
		// Match-parent params let the empty placeholder fill this layout when it replaces the
		// list.
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		moreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_more, null);
		moreView.setVisibility(View.VISIBLE);

		pb_loading = (ProgressBar) moreView.findViewById(R.id.pull_to_refresh_progress);
		tv_load_msg = (TextView) moreView.findViewById(R.id.load_more);
		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request goes out first, then the footer switches to its loading look. The
				// reply handler later resets it via onLoadMore or removes the footer.
				requestData();
				onLoading();
			}
		});
		addView(lvMyHuoDong);
	}
	
	public ListView getListView(){
		return lvMyHuoDong;
	}

	public void setCompleteFlag(int completeFlag) {
		this.completeFlag = completeFlag;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void startBind(Context context) {
		// Clearing the page makes requestData ask for page 1, and a fresh list drops earlier
		// items. The adapter keeps its previous list until the first reply calls update.
		currentPage = null;
		currentHuoDongInfos = new ArrayList<HuoDongInfo>();
		// An earlier empty result may have put emptyView in the list's place.
		removeAllViews();
		addView(lvMyHuoDong);
		lvMyHuoDong.setAdapter(myHuoDongAdapter);
		requestData();
	}

	/**
	 * The page number is one past the last reply's page, or 1 before any reply. For example, after
	 * a reply with pageNo 2, the next call sends page.pageNo 3. Page size is always the app
	 * default.
	 */
	public void requestData() {
		HttpTask httpTask = new MyHuoDongTask(getContext(), eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("stuats", 1);
		params.put("attendFlag", 0);
		params.put("completeFlag", completeFlag);
		params.put("userAccount", LoginUtils.getValueByKey(getContext(), "uid"));

		if (currentPage != null) {
			params.put("page.pageNo", currentPage.getPageNo() + 1);
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
		} else {
			params.put("page.pageNo", 1);
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
		}
		httpTask.request(params);
		isUpdate = true;
	}



	public static final int LOADING_FINISH = 1;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this view. Only REQUEST_MY_HUODONG messages are handled, and their obj is cast to
	 * RequestResult.
	 */
	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_MY_HUODONG:
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == HttpTask.STATUS_SUCCESS) {
					HuoDongPageAndInfo huoDongPageAndInfo = (HuoDongPageAndInfo) requestResult.datas.get("huoDongPageAndInfo");

					// A reply without data or without page info leaves the accumulated items or
					// the stored page unchanged, but the adapter is refreshed either way.
					if (huoDongPageAndInfo != null && huoDongPageAndInfo.getData() != null) {
						currentHuoDongInfos.addAll(huoDongPageAndInfo.getData());
					}
					if (huoDongPageAndInfo != null && huoDongPageAndInfo.getPage() != null) {
						currentPage = huoDongPageAndInfo.getPage();
					}
					myHuoDongAdapter.update(currentHuoDongInfos);
					// The footer stays while pageNo is below totalPage. Page 2 of 3 keeps it with
					// the load-more text; page 3 of 3 removes it. The count checks stop a second
					// add or the removal of an absent footer.
					if (currentPage != null && currentPage.getPageNo() < currentPage.getTotalPage()) {
						if (lvMyHuoDong.getFooterViewsCount() == 0) {
							lvMyHuoDong.addFooterView(moreView);
						}
						onLoadMore();
					} else {
						if (lvMyHuoDong.getFooterViewsCount() > 0) {
							lvMyHuoDong.removeFooterView(moreView);
						}
					}

					// The list is replaced only when nothing at all has been accumulated. An empty
					// later page after earlier items keeps the list.
					if (currentHuoDongInfos == null || currentHuoDongInfos.size()==0) {
						removeAllViews();
						addView(emptyView);
					}
				} else {
					// On failure the stored page and items are untouched, so tapping the footer
					// again retries the same page number.
					UIUtil.showMessageText(getContext(), requestResult.message);
				}
				break;
			}
		}
	};
	
	private void onLoading() {
		pb_loading.setVisibility(View.VISIBLE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.dialog_tv));
	}

	/**
	 * Idle footer state, set after each successful reply that reports more pages.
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

	/**
	 * Shows each activity as one line of text. It holds a reference to the list passed to update,
	 * not a copy.
	 */
	public class MyHuoDongAdapter extends BaseAdapter {
		private ArrayList<HuoDongInfo> datas = new ArrayList<HuoDongInfo>();

		public MyHuoDongAdapter() {
		}

		public void update(ArrayList<HuoDongInfo> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView tvTime;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs once
			// per inflated row.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);
				holder = new ViewHolder();
				holder.tvTime = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HuoDongInfo huoDongInfo = datas.get(position);
			// The text is the name, start date and end date, joined with the separators shown
			// here.
			holder.tvTime.setText(huoDongInfo.getName() + "  " + huoDongInfo.getStartDate() + " 至 " + huoDongInfo.getEndDate());
			return convertView;
		}

	}

}
