/*
 * Builds a titled block of offer rows under a shared heading. updateCouponUI fills it with coupon
 * offers whose buttons open CouponActivity; updatePurchase fills it with group-buy offers whose
 * buttons log an analytics event and open WebViewActivity on the offer's page. Each row's button
 * carries its offer as the view tag, so one shared listener per kind serves every row. Both update
 * methods append rows without removing earlier ones, and clear empties the row container between
 * loads.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.CouponActivity;
import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.WebViewActivity;
import com.daldeto.paiyuanxian.bean.CouponScheduleInfo;
import com.daldeto.paiyuanxian.bean.PurchaseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponLayout extends LinearLayout{
	private View line;
	private LinearLayout layoutCoupon;
	private TextView tvName;
	
	private int width;
	private float density;
	
	/**
	 * Cinema id sent to CouponActivity by every coupon row; it is set by the latest updateCouponUI
	 * call, so all rows share it.
	 */
	private String cinemaId;
	
	public CouponLayout(Context context){
		super(context);
		init();
	}
	
	public CouponLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	/**
	 * Inflates the shared layout and adds it as the only child; tvName is the section title and
	 * layoutCoupon holds the rows.
	 */
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_common_coupon, null);
		this.line = view.findViewById(R.id.line);
		this.layoutCoupon = (LinearLayout)view.findViewById(R.id.layoutCoupon);
		this.tvName = (TextView)view.findViewById(R.id.tvName);
		
		this.width = this.getContext().getResources().getDisplayMetrics().widthPixels;
		this.density = this.getContext().getResources().getDisplayMetrics().density;
		
		addView(view);
	}
	
	/**
	 * Removes the rows only; the title text and its visibility stay as last set.
	 */
	public void clear(){
		this.layoutCoupon.removeAllViews();
	}
	
	public void updateCouponUI(String name,ArrayList<CouponScheduleInfo> couponScheduleInfos, String cinemaId,boolean isShowLine){
		// A null list leaves the block untouched, title included; an empty list updates the title
		// and adds no rows.
		if(couponScheduleInfos != null){
			if(TextUtils.isEmpty(name)){
				this.tvName.setVisibility(View.GONE);
			}else{
				this.tvName.setVisibility(View.VISIBLE);
				this.tvName.setText(name);
			}
			// Stored for the click listener, since each button's tag holds only its offer.
			this.cinemaId = cinemaId;
			
			Paint paint = new Paint();
			paint.setTextSize(16.0f);
			
			CouponScheduleInfo couponScheduleInfo = null;
			for(int i = 0;i < couponScheduleInfos.size();i++){
				couponScheduleInfo = couponScheduleInfos.get(i);
				View couponView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_schedule_coupon, null);
				TextView tvName = (TextView)couponView.findViewById(R.id.tvName);
				tvName.setText(couponScheduleInfo.getTicketName());
				
				TextView tvPrice = (TextView)couponView.findViewById(R.id.tvPrice);
				tvPrice.setText(couponScheduleInfo.getCinemaPrice() + "");
				
				Button btnPurchase = (Button)couponView.findViewById(R.id.btnPurchase);
				// The tag links the shared listener back to this row's offer.
				btnPurchase.setTag(couponScheduleInfo);
				btnPurchase.setOnClickListener(couponScheduleInfoClickListener);
				
				android.widget.LinearLayout.LayoutParams viewLayoutParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				View divierLine = couponView.findViewById(R.id.line);
				// Hides the divider on the last row only: with three offers, i = 2 gives 3 ==
				// size.
				if((i + 1) == couponScheduleInfos.size()){
					divierLine.setVisibility(View.GONE);
				}
				
				// Appends after any rows already present, so repeated calls without clear stack
				// duplicates.
				layoutCoupon.addView(couponView,viewLayoutParams);
			}
		}
	}
	
	public void updatePurchase(String name,ArrayList<PurchaseInfo> purchaseInfos,boolean isShowLine){
		// Same null and empty handling as updateCouponUI; cinemaId is left unchanged here.
		if(purchaseInfos != null){
			if(TextUtils.isEmpty(name)){
				this.tvName.setVisibility(View.GONE);
			}else{
				this.tvName.setVisibility(View.VISIBLE);
				this.tvName.setText(name);
			}
			
			Paint paint = new Paint();
			paint.setTextSize(16.0f);
			
			PurchaseInfo purchaseInfo = null;
			for(int i = 0;i < purchaseInfos.size();i++){
				purchaseInfo = purchaseInfos.get(i);
				View couponView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_schedule_coupon, null);
				TextView tvName = (TextView)couponView.findViewById(R.id.tvName);
				// The offer's source name fills the row title, and the price is shown in its
				// string form.
				tvName.setText(purchaseInfo.getCrawlSource());
				
				TextView tvPrice = (TextView)couponView.findViewById(R.id.tvPrice);
				tvPrice.setText(purchaseInfo.getPrice() + "");
				
				Button btnPurchase = (Button)couponView.findViewById(R.id.btnPurchase);
				btnPurchase.setTag(purchaseInfo);
				btnPurchase.setOnClickListener(purchaseClickListener);
				
				android.widget.LinearLayout.LayoutParams viewLayoutParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				View divierLine = couponView.findViewById(R.id.line);
				if((i + 1) == purchaseInfos.size()){
					divierLine.setVisibility(View.GONE);
				}
				
				layoutCoupon.addView(couponView,viewLayoutParams);
			}
		}
	}
	

	View.OnClickListener couponScheduleInfoClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Recovers the offer from the button tag set when the row was built.
			CouponScheduleInfo couponScheduleInfo = (CouponScheduleInfo)v.getTag();
			Intent intent = new Intent(v.getContext(),CouponActivity.class);
			intent.putExtra("couponScheduleInfo", couponScheduleInfo);
			intent.putExtra("cinemaId", cinemaId);
			v.getContext().startActivity(intent);
		}
	};
	
	/**
	 * 团购点击事件
	 */
	View.OnClickListener purchaseClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PurchaseInfo purchaseInfo = (PurchaseInfo)v.getTag();
			// Records a tuangou analytics event keyed by the source name before leaving the
			// screen.
			HashMap<String, String> dianyingyuan = new HashMap<String, String>();
			dianyingyuan.put("name", purchaseInfo.getCrawlSource());
			MobclickAgent.onEvent(v.getContext(), "tuangou", dianyingyuan);
			
			Intent intent = new Intent(v.getContext(),WebViewActivity.class);
			intent.putExtra("title", purchaseInfo.getCrawlSource());
			intent.putExtra("url", purchaseInfo.getWapUrl());
			// Opens the offer's wap page titled with its source, with type 2 and a disclaimer
			// whose two placeholders both take the source name.
			intent.putExtra("type", 2);
			String msg = String.format("免责声明\n\n1.此团购信息由%s提供，拍院线不对此团购信息内容进行保证；\n2.团购券购买、使用中如遇到问题，请拨打%s客服电话咨询解决。",purchaseInfo.getCrawlSource(),purchaseInfo.getCrawlSource());
			intent.putExtra("message", msg);
			v.getContext().startActivity(intent);
		}
	};
}
