/*
 * Lists the user's coupon orders and switches between four filtered views through tabs. Each tab's
 * listener asks CouponOrderListView to bind a different order set, and all tabs are registered
 * before layoutTabButton.init is called. Tapping a row passes the adapter's CouponOrderPayInfo to
 * CouponOrderDetailActivity. A returning result code of 302 makes the list reload through
 * refreshList.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.CouponOrderPayInfo;
import com.daldeto.paiyuanxian.view.CouponOrderListView;
import com.daldeto.paiyuanxian.view.DynamicTabLayout;

/***
 * 通兑券订单列表界面
 *
 */
public class CouponOrderActivity extends BaseActivity implements View.OnClickListener{
	
	private CouponOrderListView  couponOrderListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coupon_order_history);
		
		initView();
	}
	
	public void initView(){
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.user_t_coupon);
		
		// The back button has its own listener calling onBackPressed, so taps on it do not go
		// through onClick below.
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		couponOrderListView = (CouponOrderListView) findViewById(R.id.listview);
		couponOrderListView.setOnItemClickListener(orderItemClickListener);
		
		//初始化空列表显示
		View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
		// Sized to fill its parent and added to the list's parent so that it sits in the layout
		// where the list can show it.
		emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		((TextView)emptyView.findViewById(R.id.tv_content)).setText("暂无订单");
		// Starts hidden; setEmptyView lets the list show it only when the adapter has no rows.
		emptyView.setVisibility(View.GONE);
		((ViewGroup)couponOrderListView.getParent()).addView(emptyView);
		
		couponOrderListView.setEmptyView(emptyView);
		
		DynamicTabLayout layoutTabButton = (DynamicTabLayout) findViewById(R.id.layoutTabButton);
		// Each tab rebinds the same list view to one order status through its own bind method.
		layoutTabButton.addTab("未使用", new DynamicTabLayout.TabOnClickListener() {
			@Override
			public void onClick() {
				couponOrderListView.bindCouponUnuseOrder();
			}
		});
		layoutTabButton.addTab("已使用", new DynamicTabLayout.TabOnClickListener() {
			@Override
			public void onClick() {
				couponOrderListView.bindCouponUsedOrder();
			}
		});
		layoutTabButton.addTab("使用完", new DynamicTabLayout.TabOnClickListener() {
			@Override
			public void onClick() {
				couponOrderListView.bindCouponFinishOrder();
			}
		});
		layoutTabButton.addTab("过期", new DynamicTabLayout.TabOnClickListener() {
			@Override
			public void onClick() {
				couponOrderListView.bindCouponOutDateOrder();
			}
		});
		// Called after all four tabs are added.
		layoutTabButton.init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		}
	}
	
	private AdapterView.OnItemClickListener orderItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is cast straight from the adapter at the clicked position; a null item
			// opens nothing.
			CouponOrderPayInfo couponOrderPayInfo = (CouponOrderPayInfo) couponOrderListView.getAdapter().getItem(position);
			if (couponOrderPayInfo != null){
				Intent intent = new Intent(CouponOrderActivity.this, CouponOrderDetailActivity.class);
				intent.putExtra("couponOrderPayInfo", couponOrderPayInfo);
				startActivity(intent);
				onGoTransition();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 302 is the only result code that triggers a reload; requestCode is not checked.
		if (resultCode == 302){
			couponOrderListView.refreshList();
		}
	}
}
