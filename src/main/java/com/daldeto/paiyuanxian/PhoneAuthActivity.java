/*
 * Verifies a new phone number by SMS code and then saves it as the account's phone. Tapping the
 * code button runs getCode: it checks the number, locks the phone field and the button, starts a
 * 60-second countdown on a Timer and requests a code with GetCodeTask. Submitting runs phoneAuth:
 * it checks the phone and code, stops any countdown and sends UpdatePhoneTask with the stored uid
 * and password. Both tasks report to eventHandler. The handler unlocks the code button if the code
 * request fails. For the update it shows a success dialog, a re-login dialog for
 * STATUS_FAILURE108, or the server message. The "from" extra either changes the title and button
 * text or marks an old-account upgrade, in which case leaving the screen logs the user out.
 */
package com.daldeto.paiyuanxian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.http.core.GetCodeTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.UpdatePhoneTask;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.view.EditWithClearText;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 认证并修改手机号界面
 * 
 */
public class PhoneAuthActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEtPhone;

	private EditWithClearText mEtCode;

	private Button mBtnRegisterByPhone;

	private TextView tvCheckPhone;

	/**
	 * Shared by startTiming, phoneAuth, eventHandler and onDestroy. phoneAuth sets it back to null
	 * after cancelling it, so a later countdown starts fresh.
	 */
	private Timer timer;// 设置定时器

	// 判断是否是老用户账户升级修改手机号码
	private boolean isFromOldUserAccountUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone_auth);
		initView();
		updateView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.title_update_account);
		ImageButton view = (ImageButton) findViewById(R.id.btnBack);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCode = (EditWithClearText) findViewById(R.id.et_verify_code);
		mBtnRegisterByPhone = (Button) findViewById(R.id.btn_register);

		tvCheckPhone = (TextView) findViewById(R.id.tvCheckPhone);

		mBtnRegisterByPhone.setOnClickListener(this);
		tvCheckPhone.setOnClickListener(this);
	}

	private void updateView() {
		// Any other "from" value, or none, keeps the default title and button text.
		String from = this.getIntent().getStringExtra("from");
		if ("OldUserAccountUpdate".equals(from)) {
			isFromOldUserAccountUpdate = true;
		} else if ("UserInfoModify".equals(from)) {
			tvTitle.setText(R.string.tx_modify_phone);
			mBtnRegisterByPhone.setText(R.string.tx_save);
		}
	}

	private void phoneAuth() {
		String phone = mEtPhone.getText().toString().trim();
		String verifyCode = mEtCode.getText().toString().trim();
		// The input is trimmed first, so an entry of only spaces counts as empty.
		if ("".equals(phone)) {
			showToastLong(R.string.tips_input_phone);
		} else if (phone.length() != 11) {
			showToastLong(R.string.tips_right_phone);
		} else if ("".equals(verifyCode)) {
			showToastLong(R.string.tips_input_code);
		} else {
			// Stopping the countdown here also re-enables the phone field and the code button, so a
			// rejected submit still lets the user ask for a new code.
			if (timer != null) {// 提交验证码前停止计时器
				timer.cancel();
				timer = null;
				mEtPhone.setEnabled(true);
				tvCheckPhone.setEnabled(true);
				tvCheckPhone.setSelected(false);
				tvCheckPhone.setText(getString(R.string.tx_get_code));
			}
			startPhoneAuth(phone, verifyCode);
		}
	}

	/**
	 * 开始认证手机号
	 * 
	 * @param phone
	 * @param verifyCode
	 */
	private void startPhoneAuth(String phone, String verifyCode) {
		HttpTask resetPasswordTask = new UpdatePhoneTask(this, eventHandler,
				true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
		params.put("phone", phone);
		params.put("smsCode", verifyCode);
		// The stored password is sent with the SMS code as part of the update request.
		params.put("password", LoginUtils.getValueByKey(this, "password"));
		resetPasswordTask.request(params);
	}

	/**
	 * 获取短信验证码
	 */
	private void getCode() {
		String phone = mEtPhone.getText().toString().trim();
		if ("".equals(phone)) {
			showToastLong(R.string.tips_input_phone);
		} else if (phone.length() != 11) {
			showToastLong(R.string.tips_right_phone);
		} else {
			// Locking the field stops the number from being edited while the code sent to it is
			// still pending.
			mEtPhone.setEnabled(false);
			tvCheckPhone.setEnabled(false);
			tvCheckPhone.setSelected(true);
			startTiming();
			getVerifyCode(phone);
		}
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phone
	 */
	private void getVerifyCode(String phone) {
		HttpTask getCodeTask = new GetCodeTask(this, eventHandler, false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		// The "smsType" value is sent as given.
		params.put("smsType", 2);
		getCodeTask.request(params);
	}

	/**
	 * 开始计时功能
	 */
	private void startTiming() {
		// Cancelling any running timer first keeps two countdowns from updating the label at once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			// Each countdown has its own counter. run fires after 10 ms and then every 1000 ms,
			// and each tick shows the value before decreasing it. The label reads 60, 59 … 1, and
			// the 61st tick, about 60 seconds in, restores the button and stops the timer.
			private int time = 60;

			@Override
			public void run() {
				// Timer callbacks run on a background thread, so every view change is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {// UI thread
					@Override
					public void run() {
						if (time > 0) {
							tvCheckPhone.setText(time + "秒后重新获取");
							--time;
						} else {
							mEtPhone.setEnabled(true);
							tvCheckPhone.setEnabled(true);
							tvCheckPhone.setSelected(false);
							tvCheckPhone.setText(getString(R.string.tx_get_code));
							// The timer is only cancelled here; the field keeps its reference
							// until phoneAuth or startTiming replaces it.
							if (timer != null) {
								timer.cancel();
							}
						}
					}
				});
			}
		}, 10, 1000);
	}

	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case HttpTask.REQUEST_GET_CODE:
				RequestResult requestResult = (RequestResult) msg.obj;

				// Only a failed code request is handled. On success the countdown keeps running
				// until it ends.
				if (requestResult.type != HttpTask.STATUS_SUCCESS) {
					showToastLong(R.string.tips_get_code_fail);

					mEtPhone.setEnabled(true);
					tvCheckPhone.setEnabled(true);
					tvCheckPhone.setSelected(false);
					tvCheckPhone.setText(getString(R.string.tx_get_code));
					
					if (timer != null) {// 短信验证码获取失败，立即停止计时器
						timer.cancel();
					}
				}
				break;

			case HttpTask.REQUEST_UPDATE_PHONE:
				RequestResult requestResultOfAccount = (RequestResult) msg.obj;
				if (requestResultOfAccount.type == HttpTask.STATUS_SUCCESS) {
					showUpdateAccoutDialog();
				} else if (requestResultOfAccount.type == HttpTask.STATUS_FAILURE108) {
					showReLoginDialog();
				} else {
					showToastLong(requestResultOfAccount.message);
				}
				break;
			}
		}

	};

	private void showUpdateAccoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PhoneAuthActivity.this);
		builder.setMessage(getString(R.string.tip_update_phone_success));

		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						onBackTransition();
					}
				});
		// Not cancelable, so the dialog can only close through confirm, which also finishes the
		// activity.
		builder.setCancelable(false);
		builder.create().show();
	}

	private void showReLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PhoneAuthActivity.this);
		builder.setMessage(getString(R.string.tip_phone_registered));

		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(PhoneAuthActivity.this,
								LoginActivity.class);
						startActivity(intent);
						// Goes through this class's onBackPressed, so an old-account upgrade is
						// logged out before the login screen takes over.
						onBackPressed();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

	// 事件绑定
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCheckPhone:
			getCode();
			break;
		case R.id.btn_register:
			// 提交数据（手机号、验证码）
			phoneAuth();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Logout applies only to the old-account upgrade flow, both for the back button and for
		// the re-login dialog.
		if (isFromOldUserAccountUpdate) {
			// 注销账户信息
			LoginUtils.logout(this);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so that no more ticks post view updates after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
