/*
 * Shows the details of a purchased exchange coupon order, taken from a CouponOrderPayInfo in the
 * launching intent. onCreate inflates the layout. initView then binds the title, the back button
 * and seven text views. Last, init copies the order's fields into those views, so init must run
 * only after the views are found.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.CouponOrderPayInfo;

public class CouponOrderDetailActivity extends BaseActivity implements View.OnClickListener { 
	
	private TextView tvCinemaName; /**影院名称*/
	private TextView tvProductType; /** 通兑券类型*/
	private TextView tvHotsellEnd; /** 截至日期*/
	private TextView tvOrderTime; /**购买时间*/
	private TextView tvMobile; /**接收券手机号*/
	private TextView tvTicketCode; /**券码*/
	private TextView tvDes; /**详情*/
 

 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coupon_order_detail);
		initView();
	}
 	
 	/**
	 * 初始化界面
	 */
	public void initView(){
		// tvTitle is not declared in this class, so it comes from BaseActivity; here it is set to
		// the coupon detail title string.
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.user_t_coupon_detail);
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		tvCinemaName = (TextView) findViewById(R.id.tvCinemaName);
		tvProductType = (TextView) findViewById(R.id.tvProductType); 
		tvHotsellEnd= (TextView) findViewById(R.id.tvHotsellEnd); 
		tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
		tvMobile = (TextView) findViewById(R.id.tvMobile); 
		tvTicketCode = (TextView) findViewById(R.id.tvTicketCode); 
		tvDes = (TextView) findViewById(R.id.tvDes);
		init();
	}
	
	public void init(){
		Intent intent = getIntent();
		// If there is no intent or no "couponOrderPayInfo" extra, every detail view keeps its
		// layout text.
		if(intent != null && intent.hasExtra("couponOrderPayInfo")){
			CouponOrderPayInfo couponOrderPayInfo = (CouponOrderPayInfo) intent.getSerializableExtra("couponOrderPayInfo");
			tvCinemaName.setText(couponOrderPayInfo.getCinemaName());
			// Maps the product size code to a type label, e.g. 3 gives the 3.4D label; codes
			// outside 1 to 5 leave the type view untouched.
			switch (couponOrderPayInfo.getProductSize()) {
			case 1:
				tvProductType.setText("2D通兑劵");
				break;
			case 2:
				tvProductType.setText("3D通兑劵");
				break;
			case 3:
				tvProductType.setText("3.4D通兑劵");
				break;
			case 4:
				tvProductType.setText("IMAX通兑劵");
				break;
			case 5:
				tvProductType.setText("点卡");
				break;
			default:
				break;
			}
			tvHotsellEnd.setText(couponOrderPayInfo.getHotsellEnd());
			tvOrderTime.setText(couponOrderPayInfo.getOrderTime());
			tvMobile.setText(couponOrderPayInfo.getMobile());
			tvTicketCode.setText(couponOrderPayInfo.getTicketCode());
			tvDes.setText(couponOrderPayInfo.getWebMemo());
			
		}
	}

	@Override
	public void onClick(View v) {
		// Treats a click on the btnBack id as a back press and ignores other views.
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
