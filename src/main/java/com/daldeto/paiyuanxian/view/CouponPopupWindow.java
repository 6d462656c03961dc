/*
 * Bottom-anchored popup that lists a cinema's redeemable coupons and group-buy offers. When the
 * popup is closed, show clears the content area, starts a query for the cinema id given at
 * construction and puts up a loading text. The reply, delivered to eventHandler, replaces that
 * text with one CouponLayout per non-empty list, or with a no-data text. Calling show while the
 * popup is open closes it instead.
 */
package com.daldeto.paiyuanxian.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.CouponScheduleInfo;
import com.daldeto.paiyuanxian.bean.PurchaseInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.QueryCouponTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponPopupWindow {
	
	/**
	 * Must be an Activity, since init casts it to one.
	 */
	private Context context;
	public PopupWindow pop;
	private ImageView ivClose;
	private TextView 
	tvPopTitle;
	private LinearLayout layoutExtra;
	private String cinemaId;
	
	public CouponPopupWindow(Context context, String cinemaId, TimePointListView.TimePointItemClickListener mTimePointItemClickListener) {
		super();
		this.context = context;
		this.cinemaId = cinemaId;
		init(mTimePointItemClickListener);
	}

	/**
	 * Builds the popup once per instance; every later show reuses the same window and content
	 * area.
	 */
	private void init(TimePointListView.TimePointItemClickListener mTimePointItemClickListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_coupon_schedule, null);
		ivClose = (ImageView)view.findViewById(R.id.ivClose);
		tvPopTitle = (TextView)view.findViewById(R.id.tvPopTitle);
		layoutExtra = (LinearLayout)view.findViewById(R.id.layoutExtra);
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		// Full screen width, as tall as its content.
		pop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Outside touches together with a background drawable let a touch outside the popup
		// dismiss it; being focusable lets it take the back key.
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
		pop.setAnimationStyle(R.style.PopupAnimation);
	}
	
	/**
	 * Removes everything in the content area, including the loading or no-data text.
	 */
	public void clear() {
		layoutExtra.removeAllViews();
	}
	
	//初始化团购场次数据
	private void initScheduleData() {
		// The reply goes to eventHandler, which fills layoutExtra.
		HttpTask httpTask = new QueryCouponTask(context, eventHandler, false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cinemaId", cinemaId);
		httpTask.request(params);
	}
	
	/**
	 * Adds one section below any already in the content area; a null list becomes an empty one so
	 * CouponLayout always gets a list. addPurchaseView does the same for group-buy offers.
	 */
	public void addCouponView(String columnTitle, 
			ArrayList<CouponScheduleInfo> couponScheduleInfos){
		if(couponScheduleInfos == null) {
			couponScheduleInfos = new ArrayList<CouponScheduleInfo>();
		}
		CouponLayout couponLayout = new CouponLayout(context);
		couponLayout.updateCouponUI(
				columnTitle, 
				couponScheduleInfos,
				cinemaId,
				true);
		layoutExtra.addView(couponLayout);
	}
	
	public void addPurchaseView(String columnTitle,
			ArrayList<PurchaseInfo> purchaseInfos) {
		if(purchaseInfos == null) {
			purchaseInfos = new ArrayList<PurchaseInfo>();
		}
		CouponLayout couponLayout = new CouponLayout(context);
		couponLayout.updatePurchase(
				columnTitle, 
				purchaseInfos,
				true);
		layoutExtra.addView(couponLayout);
	}
	
	/**
	 * Works as a toggle. If already showing, it dismisses. Otherwise it clears what an earlier
	 * opening left, starts the request, adds a placeholder and shows the popup.
	 */
	public void show(View content, String popTitle) {
		if(!pop.isShowing()) {
			clear();
			initScheduleData();
			TextView tv = new TextView(context);
			tv.setText("正在获取数据...");
			tv.setTextColor(context.getResources().getColor(R.color.black));
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.MATCH_PARENT);
			lineLayoutParams.gravity = Gravity.CENTER;
			layoutExtra.addView(tv, lineLayoutParams);
			tvPopTitle.setText(popTitle);
			pop.showAtLocation(content, Gravity.BOTTOM, 0, 0);
		}else {
			pop.dismiss();
		}
		
	}
	
	/**
	 * Dismisses only when showing, so it can be called in either state.
	 */
	public void hide() {
		if(pop.isShowing())
			pop.dismiss();
	}
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds this
	 * object, and that thread must have one.
	 */
	private Handler eventHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_QUERY_COUPON: {
				RequestResult requestResult =(RequestResult)msg.obj;
				if(requestResult.type==HttpTask.STATUS_SUCCESS){
					ArrayList<CouponScheduleInfo> couponScheduleInfos =(ArrayList<CouponScheduleInfo>)requestResult.datas.get("couponScheduleInfos");
					ArrayList<PurchaseInfo> purchaseInfos = (ArrayList<PurchaseInfo>)requestResult.datas.get("purchaseInfos");
					// Removing the loading text first keeps the sections from stacking under it.
					// Each section appears only if its list has items, and the no-data text
					// appears only when both lists are empty.
					clear();
					if(couponScheduleInfos.size() != 0) {
						addCouponView("兑换劵", couponScheduleInfos);
					}
					if(purchaseInfos.size() != 0) {
						addPurchaseView("团购", purchaseInfos);
					}
					if(couponScheduleInfos.size() == 0 && purchaseInfos.size() == 0) {
						TextView tv = new TextView(context);
						tv.setText("暂无数据");
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(context.getResources().getColor(R.color.black));
						LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 
								LinearLayout.LayoutParams.MATCH_PARENT);
						lineLayoutParams.gravity = Gravity.CENTER;
						layoutExtra.addView(tv, lineLayoutParams);
					}
				}else{
					// On failure the loading text stays in the popup and only a message is shown.
					UIUtil.showMessageText(context, requestResult.message);
				}
				break;
			}
			}
		}
	};

}
