/*
 * Shows a paged list of the user's coupon orders split into four status tabs, each with its own
 * row cache and last-page info. A bind method picks the tab: it shows that tab's cached rows, or,
 * if the cache is empty, clears the list and sends a request. requestData sends the tab's status
 * and next page number, and the main-thread handler files each reply under the status it carries
 * before redrawing whatever tab is current. The footer row asks for the next page when tapped and
 * stays visible only while the stored page is below the total.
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
import com.daldeto.paiyuanxian.adapter.CouponOrderAdapter;
import com.daldeto.paiyuanxian.bean.CommonPage;
import com.daldeto.paiyuanxian.bean.CouponOrder;
import com.daldeto.paiyuanxian.bean.CouponOrderPayInfo;
import com.daldeto.paiyuanxian.http.core.CouponOrderTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponOrderListView extends ListView {

	/**
	 * 未使用的优惠券
	 */
	private static final int COUPON_UNUSE = 1;
	
	/**
	 * 使用过的优惠券
	 */
	private static final int COUPON_USED = 2;
	
	/**
	 * 已经完成的优惠券
	 */
	private static final int COUPON_FINISH = 3;
	
	/**
	 * 过期的优惠券
	 */
	private static final int COUPON_OUT_DATE = 4;

	/**
	 * 当前券种
	 */
	private int currentCouponType = COUPON_UNUSE;

	/**
	 * 适配器
	 */
	private CouponOrderAdapter couponOrderAdapter;
	/**
	 * 更多布局
	 */
	private View moreView;
	/**
	 * Footer parts; onLoading, onLoadMore, onLoadComplete and onLoadEmpty switch them between a
	 * spinner and a text line.
	 */
	private ProgressBar pb_loading;
	private TextView tv_load_msg;
	/**
	 * 数据存储
	 */
	private ArrayList<CouponOrderPayInfo> couponUnuseInfos = new ArrayList<CouponOrderPayInfo>();
	/**
	 * One cache per status, filled page by page in the handler and emptied by refreshList or a
	 * page-one reply; an empty cache is what makes a bind method fetch again.
	 */
	private ArrayList<CouponOrderPayInfo> couponUsedInfos = new ArrayList<CouponOrderPayInfo>();
	private ArrayList<CouponOrderPayInfo> couponFinishInfos = new ArrayList<CouponOrderPayInfo>();
	private ArrayList<CouponOrderPayInfo> couponOutDateInfos = new ArrayList<CouponOrderPayInfo>();
	/**
	 * 分页信息
	 */
	private CommonPage cpUnuse = null;
	/**
	 * Last page reported for each status; null means nothing is loaded yet, so the next request
	 * asks for page 1 and resetListFooter hides the footer.
	 */
	private CommonPage cpUsed = null;
	private CommonPage cpFinish = null;
	private CommonPage cpOutDate = null;

	public CouponOrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CouponOrderListView(Context context) {
		super(context);
		init();
	}

	/**
	 * The footer is added once here; resetListFooter later removes or re-adds this same view as
	 * the page count requires.
	 */
	private void init() {
		couponOrderAdapter = new CouponOrderAdapter(getContext());
		this.setAdapter(couponOrderAdapter);
		addFooterView(getOFooterView());
	}

	/**
	 * Inflates the footer only on the first call and keeps it in moreView, so later calls return
	 * the same view. It starts hidden until a page reply shows that more pages exist. A tap
	 * requests the next page of the current tab and then switches the footer to its loading text.
	 */
	private View getOFooterView() {
		if (moreView == null) {
			moreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_more, null);
			moreView.setVisibility(View.GONE);
			pb_loading = (ProgressBar) moreView.findViewById(R.id.pull_to_refresh_progress);
			tv_load_msg = (TextView) moreView.findViewById(R.id.load_more);
			moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestData();
					onLoading();
				}
			});
		}
		return moreView;
	}

	/**
	 * Drops every tab's rows and page info, then rebinds only the current tab. Because that tab's
	 * cache is now empty, the bind requests page 1 again; the other tabs refetch when they are
	 * next bound.
	 */
	public void refreshList() {
		couponUnuseInfos.clear();
		couponUsedInfos.clear();
		couponFinishInfos.clear();
		couponOutDateInfos.clear();
		cpUsed = null;
		cpUnuse = null;
		cpFinish = null;
		cpOutDate = null;
		
		switch (currentCouponType) {
		case COUPON_UNUSE:
			bindCouponUnuseOrder();
			break;
		case COUPON_USED:
			bindCouponUsedOrder();
			break;
		case COUPON_FINISH:
			bindCouponFinishOrder();
			break;
		case COUPON_OUT_DATE:
			bindCouponOutDateOrder();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Makes this tab current, and setting the adapter again resets the ListView. With an empty
	 * cache the list is cleared and a request goes out for the page after the stored one, or page
	 * 1 when none is stored. Otherwise the cached rows and the footer state come back with no
	 * request. The three other bind methods follow the same steps for their own cache and page.
	 */
	public void bindCouponUnuseOrder() {
		currentCouponType = COUPON_UNUSE;
		this.setAdapter(couponOrderAdapter);
		if (couponUnuseInfos.isEmpty()) {
			couponOrderAdapter.update(null);
			requestData();
		} else {
			couponOrderAdapter.update(couponUnuseInfos);
			resetListFooter(cpUnuse);
		}
	}
	
	public void bindCouponUsedOrder() {
		currentCouponType = COUPON_USED;
		this.setAdapter(couponOrderAdapter);
		if (couponUsedInfos.isEmpty()) {
			couponOrderAdapter.update(null);
			requestData();
		} else {
			couponOrderAdapter.update(couponUsedInfos);
			resetListFooter(cpUsed);
		}
	}
	
	public void bindCouponFinishOrder() {
		currentCouponType = COUPON_FINISH;
		this.setAdapter(couponOrderAdapter);
		if (couponFinishInfos.isEmpty()) {
			couponOrderAdapter.update(null);
			requestData();
		} else {
			couponOrderAdapter.update(couponFinishInfos);
			resetListFooter(cpFinish);
		}
	}
	
	public void bindCouponOutDateOrder() {
		currentCouponType = COUPON_OUT_DATE;
		this.setAdapter(couponOrderAdapter);
		if (couponOutDateInfos.isEmpty()) {
			couponOrderAdapter.update(null);
			requestData();
		} else {
			couponOrderAdapter.update(couponOutDateInfos);
			resetListFooter(cpOutDate);
		}
	}

	/**
	 * Builds the query for the current tab: the user id from the stored login values, the tab code
	 * as status, and the next page number with the app's default size. Example: if cpUsed holds
	 * page 2, the Used tab asks for page 3; with cpUsed null it asks for page 1. The reply arrives
	 * on eventHandler.
	 */
	private void requestData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtils.getValueByKey(getContext(), "uid"));
		params.put("status", currentCouponType);
		switch (currentCouponType) {
		case COUPON_UNUSE:
			params.put("page.pageNo", (cpUnuse == null ? 1 : cpUnuse.getPageNo() + 1));
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
			break;
		case COUPON_USED:
			params.put("page.pageNo", (cpUsed == null ? 1 : cpUsed.getPageNo() + 1));
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
			break;
		case COUPON_FINISH:
			params.put("page.pageNo", (cpFinish == null ? 1 : cpFinish.getPageNo() + 1));
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
			break;
		case COUPON_OUT_DATE:
			params.put("page.pageNo", (cpOutDate == null ? 1 : cpOutDate.getPageNo() + 1));
			params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
			break;
		default:
			break;
		}
		CouponOrderTask couponOrderTask = new CouponOrderTask(getContext(), eventHandler, true);
		couponOrderTask.request(params);
	}

	/**
	 * Bound to the main looper so the reply handling, which updates the adapter and footer, runs
	 * on the UI thread whatever thread posts the message.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取优惠券数据
			case HttpTask.REQUEST_COUPON_ORDER: {
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == HttpTask.STATUS_SUCCESS) {
					CouponOrder couponOrder = (CouponOrder) requestResult.datas.get("couponOrder");
					// status is read from the request's own parameters, not from
					// currentCouponType, so a reply that lands after the user switched tabs is
					// still filed under the tab that asked for it.
					int status = Integer.valueOf(requestResult.itselt.getHashMapValue("status").toString());
					// A page-1 reply starts its cache again, so a tab bound twice before its first
					// reply arrives does not list those rows twice.
					boolean firstPage = "1".equals(requestResult.itselt.getHashMapValue("page.pageNo"));
					// If the reply has no order or no data, no cache or page changes, but the
					// current tab is still redrawn below.
					if (couponOrder != null && couponOrder.getData() != null) {
						switch (status) {
						case COUPON_UNUSE:
							if (firstPage) couponUnuseInfos.clear();
							couponUnuseInfos.addAll(couponOrder.getData());
							cpUnuse = couponOrder.getPage();
							break;
						case COUPON_USED:
							if (firstPage) couponUsedInfos.clear();
							couponUsedInfos.addAll(couponOrder.getData());
							cpUsed = couponOrder.getPage();
							break;
						case COUPON_FINISH:
							if (firstPage) couponFinishInfos.clear();
							couponFinishInfos.addAll(couponOrder.getData());
							cpFinish = couponOrder.getPage();
							break;
						case COUPON_OUT_DATE:
							if (firstPage) couponOutDateInfos.clear();
							couponOutDateInfos.addAll(couponOrder.getData());
							cpOutDate = couponOrder.getPage();
							break;
						default:
							break;
						}
					}
					// Redraws the tab that is current now, which may not be the one just filled;
					// in that case the tab simply shows its own cache again.
					switch (currentCouponType) {
					case COUPON_UNUSE:
						couponOrderAdapter.update(couponUnuseInfos);
						resetListFooter(cpUnuse);
						break;
					case COUPON_USED:
						couponOrderAdapter.update(couponUsedInfos);
						resetListFooter(cpUsed);
						break;
					case COUPON_FINISH:
						couponOrderAdapter.update(couponFinishInfos);
						resetListFooter(cpFinish);
						break;
					case COUPON_OUT_DATE:
						couponOrderAdapter.update(couponOutDateInfos);
						resetListFooter(cpOutDate);
						break;
					default:
						break;
					}
				} else {
					// On failure only a message is shown; caches, pages and the footer's loading
					// text stay as they were.
					UIUtil.showMessageText(getContext(), requestResult.message);
				}
				break;
			}
			default:
				break;
			}

		}
	};

	/**
	 * Hides and detaches the footer when no page is known or the last page has been reached.
	 * Otherwise it shows the footer, re-attaches it if needed and resets its text. Example: pageNo
	 * 2 of totalPage 3 keeps the footer, while pageNo 3 of 3 removes it.
	 */
	private void resetListFooter(CommonPage page) {
		if (page == null || page.getPageNo() >= page.getTotalPage()) {
			if (getFooterViewsCount() > 0) {
				removeFooterView(moreView);
			}
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);
			if (getFooterViewsCount() == 0) {
				addFooterView(moreView);
			}
			onLoadMore();
		}
	}

	/**
	 * Runs after a footer tap, so the spinner shows until the reply's resetListFooter sets the
	 * text back or removes the footer.
	 */
	private void onLoading() {
		pb_loading.setVisibility(View.VISIBLE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.dialog_tv));
	}

	public void onLoadMore() {
		pb_loading.setVisibility(View.GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_more));
	}

	/**
	 * Like onLoadMore, these hide the spinner and change only the footer text; the footer's
	 * visibility stays as resetListFooter left it.
	 */
	public void onLoadComplete() {
		pb_loading.setVisibility(View.GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_over));
	}

	public void onLoadEmpty() {
		pb_loading.setVisibility(View.GONE);
		tv_load_msg.setText(getContext().getResources().getString(R.string.load_no_data));
	}

}
