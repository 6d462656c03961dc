/*
 * Shows the ticket order summary passed in the "confirmOrderInfo" intent extra and submits the
 * order with the phone number the user enters. submitOrder checks the number first. If no account
 * is logged in, it starts LoginActivity for a result, and onActivityResult calls submitOrder again
 * after RESULT_OK. Otherwise it sends a TicketOrderTask whose result comes back as a message to
 * eventHandler. On success the handler opens SeatOrderPayActivity with the returned SeatOrderInfo,
 * hands SeatActivity.RESULT_FINISH to the caller and closes this screen. confirmOrderInfo is set
 * once in initData and read again when the request is built.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.ConfirmOrderInfo;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.TicketOrderTask;
import com.daldeto.paiyuanxian.util.LoginUtils;

import java.util.HashMap;

/**
 * 订单确认页面
 */
public class OrderSubmitActivity extends BaseActivity {

	/**
	 * Request code that links the login started in submitOrder to its result in onActivityResult.
	 */
	private static final int requestLoginFromSubmit = 100;

	private Button mBtnSubmit;
	
	private TextView tvSubmitDes;

	private TextView tvTitle;

	private TextView tvMovieName;

	private TextView tvMovieType;

	private TextView tvCinemaName;

	private TextView tvPlayTime;

	private TextView tvSeatNum;

	private TextView tvTotalPrice;

	private EditText mEditPhoneNum;

	private ConfirmOrderInfo confirmOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_submit);
		initView();
		// initData must run after initView because it writes into the text views that initView
		// looks up.
		initData();
	}

	private void initView() {
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.tx_title_order_confirm);

		tvMovieName = (TextView) findViewById(R.id.tvMovieName);
		tvMovieType = (TextView) findViewById(R.id.tvMovieType);

		tvSubmitDes = (TextView) findViewById(R.id.tvSubmitDes);
		tvSubmitDes
				.setText(Html
						.fromHtml("*请确认号码无误，以免影响接收电子票 <p>*因运营商短信业务调整，部分用户可能无法接收取票短信，订票成功后可在网站或手机客户端“<font color=\"#ED3D34\">我的订单</font>”查询取票码。 </p>"));
		tvCinemaName = (TextView) findViewById(R.id.tvCinemaName);
		tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
		tvSeatNum = (TextView) findViewById(R.id.tvSeatNum);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);

		mEditPhoneNum = (EditText) findViewById(R.id.edit_phone_num);

		mBtnSubmit = (Button) findViewById(R.id.btn_submit_order);
		mBtnSubmit.setOnClickListener(this);
	}

	private void initData() {
		confirmOrderInfo = (ConfirmOrderInfo) getIntent().getSerializableExtra(
				"confirmOrderInfo");
		// With no order data the page shows a toast and leaves at once, before any view is filled.
		if (confirmOrderInfo == null) {
			showToastLong("数据丢失，请重试.");
			onBackPressed();
		} else {
			tvMovieName.setText(confirmOrderInfo.movieName);
			tvMovieType.setText(confirmOrderInfo.movieType + "/"
					+ confirmOrderInfo.movieFormat);
			tvCinemaName.setText(confirmOrderInfo.cinemaName + " "
					+ confirmOrderInfo.hallName);
			tvPlayTime.setText(confirmOrderInfo.movieTime);
			// Shows the ticket count, then 张, then the seat id in full-width parentheses, e.g. 2
			// tickets with seat id "A1" give "2张 （A1）".
			tvSeatNum.setText(String.format("%d张 （%s）",
					confirmOrderInfo.ticketCount, confirmOrderInfo.seatId));

			tvTotalPrice.setText("￥ " + String.valueOf(confirmOrderInfo.allPrice));
			
			// Prefills the phone field with the value stored under "phone", so the user usually
			// only confirms it.
			mEditPhoneNum.setText(LoginUtils.getValueByKey(this, "phone"));
		}
	}

	private void submitOrder() {
		String phoneNum = mEditPhoneNum.getText().toString();
		
		// Only emptiness and an exact length of 11 characters are checked. A 10-character entry
		// gets the format toast, and the characters are not checked to be digits.
		if (TextUtils.isEmpty(phoneNum)) {
			showToastShort("请输入手机号码");
			return;
		} else if (phoneNum.length() != 11) {
			showToastShort("手机号码格式有误，请重新填写");
			return;
		}
		
		// Validation runs before the login check, so a resubmit after login checks the same field
		// again.
		if (!SyridexApp.isAccountLogined) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivityForResult(intent, requestLoginFromSubmit);
		} else {
			HttpTask httpTask = new TicketOrderTask(this, eventHandler, true);
			httpTask.setProgressMsg("订单提交中，请稍候...");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
			params.put("showId", confirmOrderInfo.showId);
			params.put("mobile", phoneNum);
			// The "seatId" request parameter takes seatNo, while the summary on screen shows
			// seatId.
			params.put("seatId", confirmOrderInfo.seatNo);
			params.put("salePrice", String.valueOf(confirmOrderInfo.singlePrice));
			params.put("seatNum", String.valueOf(confirmOrderInfo.ticketCount));
			httpTask.request(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestLoginFromSubmit:
			// Only a successful login resubmits; a cancelled login leaves the user on this page
			// with nothing sent.
			if (RESULT_OK == resultCode) {
				submitOrder();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the submit button is matched by id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit_order:
			// 提交订单
			submitOrder();
			break;
		}
	}

	private Handler eventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpTask.REQUEST_TICKET_ORDER:
				RequestResult requestResult = (RequestResult) msg.obj;
				// Any result type other than STATUS_SUCCESS only shows the server message, and the
				// page stays open for another try.
				if (requestResult.type == HttpTask.STATUS_SUCCESS) {
					SeatOrderInfo seatOrderInfo = (SeatOrderInfo) requestResult.datas
							.get("seatOrderInfo");
					
					Intent intent = new Intent(OrderSubmitActivity.this,
							SeatOrderPayActivity.class);
					intent.putExtra("seatOrderInfo", seatOrderInfo);
					intent.putExtra("from", "OrderSubmitActivity");
					startActivity(intent);
					onGoTransition();
					// The result is set before finish so that the caller receives RESULT_FINISH
					// when this screen closes.
					setResult(SeatActivity.RESULT_FINISH); // 提交订单成功后的返回标识
					finish();
				} else {
					showToastLong(requestResult.message);
				}
				break;
			}
		}

	};
}
