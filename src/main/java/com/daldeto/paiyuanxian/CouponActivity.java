/*
 * Sells a chosen number of coupons and pays for them in two server round trips. The user picks a
 * count, which the plus/minus buttons and couponWatcher keep between 1 and 99, then enters a phone
 * number and picks an Alipay channel. The pay button posts a create-order request. On success,
 * eventHandler stores the returned CouponOrderPayInfo and calls startPay, which posts a pay
 * request built from that stored info. The pay reply's channel code then routes to the installed
 * Alipay client (its result comes back through mPayHandler), to a WebViewActivity page (its result
 * comes back through onActivityResult), or straight to a success toast.
 */
package com.daldeto.paiyuanxian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.CouponOrderPayInfo;
import com.daldeto.paiyuanxian.bean.CouponScheduleInfo;
import com.daldeto.paiyuanxian.bean.PayInfo;
import com.daldeto.paiyuanxian.http.core.CreateCouponOrderTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.PayOrderTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.pay.alipay.MobileSecurePayHelper;
import com.daldeto.paiyuanxian.pay.alipay.MobileSecurePayer;
import com.daldeto.paiyuanxian.pay.alipay.ResultChecker;
import com.daldeto.paiyuanxian.util.Base64Decoder;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.UIUtil;
import com.daldeto.paiyuanxian.view.CustomToast;

import java.util.HashMap;

/**
 * 通兑券购买界面
 *
 */
public class CouponActivity extends BaseActivity {
	
	/**
	 * Request code for the WAP payment page; onActivityResult below checks only
	 * ACT_RESULT_CODE_PAY, not this code.
	 */
	public static final int ACT_REQUEST_CODE_PAY = 332;
	public static final int ACT_RESULT_CODE_PAY = 333;
	
	/**
	 * Channel codes sent to the server in startPay, chosen by which radio button is checked.
	 */
	public static final String PAY_CHANNEL_CODE_ALIPAY_APP = "ali_app_pay";
	public static final String PAY_CHANNEL_CODE_ALIPAY_WAP = "ali_wap_pay";
	
	/**
	 * Codes compared against PayInfo.getChannelCode() in the pay reply; they differ from the
	 * PAY_CHANNEL_CODE_* strings sent in the request.
	 */
	public static final String PAY_TYPE_CODE_APP = "1";
	public static final String PAY_TYPE_CODE_WAP = "2";
	public static final String PAY_TYPE_CODE_COUPON = "3";
	
	private TextView tvTitle;
	private Button btnPayOrder;
	
	//支付宝app支付
	private RadioButton rbtnZFB_APP;
	//支付宝wap支付
	private RadioButton rbtnZFB_WAP;

	private TextView tvCouponName;
	private TextView tvSinglePrice;
	private TextView tvTotalPrice;
	private TextView tvPayTip;
	private TextView tvSellEnd;
	private Button btnCouponMinus;
	private Button btnCouponPlus;
	private EditText etCouponNum;
	/**
	 * Quantity to buy; it starts at 1, and the buttons and couponWatcher keep it in 1..99 before
	 * it is sent as the order count.
	 */
	private int couponNum = 1;
	private EditText etPhone;

	//通兑券
	private CouponScheduleInfo couponScheduleInfo;
	//通兑券支付
	private CouponOrderPayInfo couponOrderPayInfo;
	
	/**
	 * Read from the launching intent in initData and passed unchanged as the order's cinemaId.
	 */
	private String cinemaId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_coupon);
		
		initView();
		initData();
	}
	
	private void initView(){
		
		View btnBack = findViewById(R.id.btnBack);
		// The back button gets its own listener here, so tapping it calls onBackPressed directly.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.tx_title_order_pay);
		
		rbtnZFB_APP = (RadioButton) findViewById(R.id.rb_pay_zfb_app);
		rbtnZFB_WAP = (RadioButton) findViewById(R.id.rb_pay_zfb_wap);
		// Checking app payment here gives startPay a channelCode to send from the start.
		rbtnZFB_APP.setChecked(true);
		
		tvCouponName = (TextView) findViewById(R.id.tvCouponName);
		tvSellEnd = (TextView) findViewById(R.id.tvSellEnd);
		tvSinglePrice = (TextView) findViewById(R.id.tvSinglePrice);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		
		tvPayTip = (TextView) findViewById(R.id.tvPayTip);
		
		btnCouponMinus = (Button) findViewById(R.id.btnCouponMinus);
		btnCouponPlus = (Button) findViewById(R.id.btnCouponPlus);
		btnPayOrder = (Button) findViewById(R.id.btnPayOrder);
		btnPayOrder.setOnClickListener(this);
		btnCouponMinus.setOnClickListener(this);
		btnCouponPlus.setOnClickListener(this);
		
		etCouponNum = (EditText) findViewById(R.id.etCouponNum);
		// The watcher recomputes the total on every edit, including the setText calls made by the
		// plus/minus buttons.
		etCouponNum.addTextChangedListener(couponWatcher);
		
		etPhone = (EditText) findViewById(R.id.etPhone);
	}
	
	private void initData() {
		// Fields are filled only when the intent carries the couponScheduleInfo extra; couponNum
		// is still 1 here, so the total equals the single price.
		if (getIntent() != null && getIntent().hasExtra("couponScheduleInfo")){
			couponScheduleInfo = (CouponScheduleInfo) getIntent().getSerializableExtra("couponScheduleInfo");
			cinemaId = getIntent().getStringExtra("cinemaId");
			
			tvPayTip.setText(couponScheduleInfo.getWebMemo());
			// %.0f prints whole units with half-up rounding, e.g. a price of 12.5 shows as ￥13.
			tvSinglePrice.setText(String.format("￥%.0f", couponScheduleInfo.getSalePrice()));
			
			tvTotalPrice.setText(String.format("￥%.0f", couponScheduleInfo.getSalePrice() * couponNum));
			
			tvCouponName.setText(couponScheduleInfo.getTicketName());
			tvSellEnd.setText("有效期:" + couponScheduleInfo.getHotSellEnd());
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnBack:
				showExitDialog();
				break;
			case R.id.btnCouponMinus:{
				// Decrements only if the result stays at least 1, so the minus button never takes
				// the count below 1.
				int temp = couponNum - 1;
				if (temp > 0){
					couponNum --;
					// setText also fires couponWatcher, which reparses the same value and rewrites
					// the total again.
					etCouponNum.setText(String.valueOf(couponNum));
					tvTotalPrice.setText(String.format("￥%.0f", couponScheduleInfo.getSalePrice() * couponNum));
				}
				break;
			}
			case R.id.btnCouponPlus:{
				// Increments only while the new value is below 99, so from 97 a tap gives 98 and
				// further taps do nothing; 99 can only be reached by typing it.
				if (couponNum + 1 < 99){
					couponNum ++;
					etCouponNum.setText(String.valueOf(couponNum));
					tvTotalPrice.setText(String.format("￥%.0f", couponScheduleInfo.getSalePrice() * couponNum));
				}
				break;
			}
			case R.id.btnPayOrder:{
				createCouponOrderTask();
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 订单创建
	 */
	private void createCouponOrderTask(){
		String phone = etPhone.getText().toString();
		// Checks run in order: an empty phone is reported first, then a count outside 1..99; only
		// an order that passes both goes to the server.
		if (TextUtils.isEmpty(phone)){
			UIUtil.showMessageText(this, "请输入手机号码");
		} else if (couponNum > 0 && couponNum < 100){
			// The reply arrives in eventHandler under HttpTask.REQUEST_CREATE_COUPON_ORDER, which
			// then starts payment.
			HttpTask couponVerificationTask = new CreateCouponOrderTask(this, eventHandler, true);
			couponVerificationTask.setProgressMsg("正在生成订单,请稍等...");
			couponVerificationTask.setProgressCancelable(false);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The account id is read from stored login data under the key uid.
			params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
			params.put("ticketNo", couponScheduleInfo.getTicketNo());
			params.put("cinemaId", cinemaId);
			params.put("count", couponNum);
			params.put("mobile", phone);
			
			couponVerificationTask.request(params);
			
		} else {
			UIUtil.showMessageText(this, "购买的通兑劵数量不能小于1或者大于99");
		}
	}
	
	/**
	 * Must run only after couponOrderPayInfo has been set by the create-order reply, since the
	 * order number, amount and mobile all come from it.
	 */
	private void startPay(){
		//订单验证（获取OrderInfo）
		HttpTask payOrderTask = new PayOrderTask(this, eventHandler, true);
		payOrderTask.setProgressMsg("订单验证中，请稍候...");
		payOrderTask.setProgressCancelable(false);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
		params.put("orderId", couponOrderPayInfo.getOrderNo());
		params.put("amount", couponOrderPayInfo.getPayAmount());
		params.put("mobile", couponOrderPayInfo.getMobile());
		params.put("bussinessType", "tongdui_type");
		
		// If neither button is checked, the request carries no channelCode key.
		if (rbtnZFB_APP.isChecked()){
			params.put("channelCode", PAY_CHANNEL_CODE_ALIPAY_APP);
		} else if (rbtnZFB_WAP.isChecked()){
			params.put("channelCode", PAY_CHANNEL_CODE_ALIPAY_WAP);
		}
		
		// The reply is handled by eventHandler's case 48, which reads a PayInfo and routes on its
		// channel code.
		payOrderTask.request(params);
	}
	
	/***
	 * 调起支付宝MSP支付方式
	 * @param payInfo
	 */
	private void payByALipayMSP(PayInfo payInfo){
		// 支付
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		// Without the Alipay client installed, installMSP is called instead of paying.
		boolean isMspExist = mspHelper.isMSPExist();
		if (isMspExist) { // 如果安装了支付宝
			// The order string is the Base64-decoded content followed by quoted sign and sign_type
			// fields joined with &, e.g. content&sign="..."&sign_type="RSA".
			String content = Base64Decoder.decode(payInfo.getContent());
			String sign = "sign=" + "\"" + payInfo.getSign() + "\"";
			String signType = 	"sign_type=" + "\"" + "RSA" + "\"";
			String orderInfo = content + "&" + sign + "&" + signType;

			MobileSecurePayer msp = new MobileSecurePayer();
			// mPayHandler treats a message with what 1 as the result string of this call.
			boolean isPaying = msp.pay(orderInfo, mPayHandler,
					1, this);
			// When pay returns false, only a toast is shown and no progress dialog opens.
			if (isPaying) {
				pd.setMessage("启用支付服务...");
				pd.setCancelable(false);
				pd.show();
			} else {
				showToastLong("支付中，请稍候...");
			}
			
		} else {
			mspHelper.installMSP(); // 如果未安装支付宝，弹出对话框
		}
	}
	
	/***
	 * 调起支付宝WAP支付方式
	 * @param payUrl
	 */
	private void payByAlipayWap(String payUrl){
		// Started for result so that onActivityResult can close this screen when the page returns
		// ACT_RESULT_CODE_PAY.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "支付宝WAP支付");
		intent.putExtra("url", payUrl);
		intent.putExtra("type", 3);
		startActivityForResult(intent, ACT_REQUEST_CODE_PAY);
	}
	
	/***
	 * MSP支付结果处理
	 * @param tradeResult
	 */
	private void handleALipayMSPResult(String tradeResult){
		try {
			// Cuts the status out of text shaped like resultStatus={9000};memo={...}: the start is
			// just after resultStatus={ and the end is the index of };memo=, which gives 9000.
			String statusStr = "resultStatus={";
			int imemoStart = tradeResult.indexOf("resultStatus=");
			imemoStart += statusStr.length();
			int imemoEnd = tradeResult.indexOf("};memo=");

			// If };memo= is absent, indexOf gives -1 and substring throws, which lands in the
			// catch block's generic hint.
			String tradeStatus = tradeResult.substring(imemoStart, imemoEnd);
			
			// 解析结果
			ResultChecker resultChecker = new ResultChecker(tradeResult);
			String success = resultChecker.getSuccess();
			
			// 判断resultStatus 为"9000"则代表支付成功
			if ("9000".equals(tradeStatus)) {
				
				// Status 9000 alone is not enough: the success field from ResultChecker must also
				// equal true, ignoring case.
				if ("true".equalsIgnoreCase(success)) {
					// Each outcome toast here, success or failure, closes the screen through
					// finishSelf when it is dismissed.
					CustomToast cToast = CustomToast.makeToast(this, getResources().getDrawable(R.drawable.icon_tips_success), "支付成功", "请留意短信通知", "#ffffff", 3000);
					cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							finishSelf();
						}
					});
					cToast.show(btnPayOrder);
				} else {
					CustomToast cToast = CustomToast.makeToast(this, getResources().getDrawable(R.drawable.icon_tips_wrone), "支付失败", "交易状态码:" + tradeStatus, "#ffffff", 5000);
					cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							finishSelf();
						}
					});
					cToast.show(btnPayOrder);
				}
				
			} else {
				CustomToast cToast = CustomToast.makeToast(this, getResources().getDrawable(R.drawable.icon_tips_wrone), "支付失败", "交易状态码:" + tradeStatus, "#ffffff", 5000);
				cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						finishSelf();
					}
				});
				cToast.show(btnPayOrder);
			}

		} catch (Exception e) {
			CustomToast cToast = CustomToast.makeToast(this, getResources().getDrawable(R.drawable.icon_tips_wrone), "提示", "交易异常，请到#我的订单#中查询交易状态.", "#ffffff", 5000);
			cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					finishSelf();
				}
			});
			cToast.show(btnPayOrder);
		}
		
	}

	/** 消息更新UI线程 */
	private Handler eventHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				// Reply to startPay's request; a non-success type shows the server message and
				// leaves the screen open.
				case 48:{ //订单支付
					RequestResult requestResult = (RequestResult) msg.obj;
					if (requestResult.type == 200) {
						PayInfo payInfo = (PayInfo) requestResult.datas.get("payInfo");
						String channelCode = payInfo.getChannelCode();
						
						// Routes on the reply's code, not on the radio button: 1 opens the Alipay
						// client, 2 opens the web page, 3 shows success at once, and any other
						// code does nothing.
						if (PAY_TYPE_CODE_APP.equals(channelCode)) {
							payByALipayMSP(payInfo);
							
						} else if (PAY_TYPE_CODE_WAP.equals(channelCode)) {
							String payUrl = payInfo.getPayUrl();
							
							payByAlipayWap(payUrl);
							
						} else if (PAY_TYPE_CODE_COUPON.equals(channelCode)) {
							
							CustomToast cToast = CustomToast.makeToast(CouponActivity.this, getResources().getDrawable(R.drawable.icon_tips_success), "支付成功", "请留意短信通知", "#ffffff", 3000);
							cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									finishSelf();
								}
							});
							cToast.show(btnPayOrder);
						}
						
					} else {
						CustomToast.makeToast(CouponActivity.this, getResources().getDrawable(R.drawable.icon_tips_wrone), "支付失败", requestResult.message, "#ffffff", 5000).show(btnPayOrder);
					}
					break;
				}
				// Second step of the chain started by createCouponOrderTask: the stored order info
				// must be set before startPay reads it.
				case HttpTask.REQUEST_CREATE_COUPON_ORDER:{ //购买通兑劵
					RequestResult requestResult = (RequestResult) msg.obj;
					if (requestResult.type == HttpTask.STATUS_SUCCESS) {
						couponOrderPayInfo = (CouponOrderPayInfo) requestResult.datas.get("couponOrderPayInfo");
						startPay();
					} else {
						handleError(requestResult);
					}
					break;
				}	
			}
		}
	};
	
	/**
	 * Called only for create-order failures; it shows the server message and keeps the screen
	 * open.
	 */
	private void handleError(RequestResult requestResult){
		String message = requestResult.message;
		CustomToast.makeToast(CouponActivity.this, getResources().getDrawable(R.drawable.icon_tips_wrone), "提交失败", message, "#ffffff", 5000).show(btnPayOrder);
	}
	
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					// The progress dialog opened in payByALipayMSP is closed before the result is
					// parsed.
					pd.dismiss();
					String tradeResult = (String) msg.obj;
					//处理支付结果
					handleALipayMSPResult(tradeResult);
				}
				break;
				default:
					break;
			}

			super.handleMessage(msg);
		}
	};
	
	
	private TextWatcher couponWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole field rather than s. Re-entry from its own setText calls ends there,
			// because 1 and 99 pass both range checks.
			String temp = etCouponNum.getText().toString();
			
			try {
				// Empty or non-numeric text throws and resets the count to 1, so clearing the
				// field snaps back to 1. Zero or a negative becomes 1, and 100 or more becomes 99,
				// e.g. typing 150 leaves 99.
				int num = Integer.valueOf(temp);
				couponNum = num;
				
				if (num <= 0){
					couponNum = 1;
					etCouponNum.setText(couponNum + "");
				}
				
				if (num >= 100){
					couponNum = 99;
					etCouponNum.setText(couponNum + "");
				}
			} catch (Exception e) {
				couponNum = 1;
				etCouponNum.setText(couponNum + "");
			}
			
			// Keeps the cursor at the end of the text after any setText above.
			etCouponNum.setSelection(etCouponNum.getText().toString().length());
			
			// Runs after every edit, so the total always follows the clamped couponNum.
			tvTotalPrice.setText(String.format("￥%.0f", couponScheduleInfo.getSalePrice() * couponNum));
		}
		
	};
	
	/**
	 * Confirming calls onBackPressed; the negative button has no listener and only closes the
	 * dialog.
	 */
	private void showExitDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("现在要取消支付吗？");
		dialog.setCancelable(true);
		dialog.setPositiveButton("马上取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int which)
			{
				onBackPressed();
			}
		});
		dialog.setNegativeButton("继续支付", null);
		dialog.create().show();
	}

	/**
	 * All closing in this class goes through onBackPressed.
	 */
	private void finishSelf(){
		onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any launch that returns ACT_RESULT_CODE_PAY closes
		// this screen.
		if (resultCode == ACT_RESULT_CODE_PAY){
			finishSelf();
		}
		
	}
}
