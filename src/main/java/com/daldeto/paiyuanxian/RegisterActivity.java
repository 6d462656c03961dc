/*
 * Registers a new account either by phone number with an SMS code or by email, each on its own
 * tab. Each tab's view is inflated on first selection and reused when swapped back into
 * layoutSubView. The phone path needs getCode first: it locks the phone field and code button,
 * starts a 60-second countdown on a Timer whose ticks are posted to the UI thread, and requests
 * the code. Both register paths validate input locally, then send a RegisterAccountTask. Its reply
 * reaches eventHandler, which saves the login and closes the screen on success.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.RegisterResultInfo;
import com.daldeto.paiyuanxian.http.core.GetCodeTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RegisterAccountTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.CommonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.view.DynamicTabLayout;
import com.daldeto.paiyuanxian.view.EditWithClearText;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private EditWithClearText etVerifyCode;
	private EditWithClearText etPassword;
	private Button btnRegister;
	private TextView tvTitle;
	private Button btnGetCode;
	private EditWithClearText etEmail;
	private EditWithClearText etPasswordEmail;
	private Button btnRegisterEmail;
	private CheckBox cbRegisterAgreement;
	private EditText etPhone;
	private TextView tvRegisterAgreement;
	/**
	 * Non-null only after getCode started a countdown. It is cancelled when a code request fails,
	 * on a register attempt, when the count runs out, and in onDestroy.
	 */
	private Timer timer;
	private FrameLayout layoutSubView;
	private View mPhoneView;
	private View mEmailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		initView();
	}
	
	private void initView(){
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("注册");
		View btnBack=findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		layoutSubView=(FrameLayout)findViewById(R.id.layoutSubView);
		DynamicTabLayout layoutTabButton=(DynamicTabLayout)findViewById(R.id.layoutTabButton);
		// Switching tabs clears the container and re-adds the cached view, so text already typed
		// on a tab is still there when the user comes back to it.
		layoutTabButton.addTab("手机号注册", new DynamicTabLayout.TabOnClickListener() {
			@Override
			public void onClick() {
				layoutSubView.removeAllViews();
				layoutSubView.addView(getRegisterPhoneView());
			}
		});
		layoutTabButton.addTab("邮箱注册", new DynamicTabLayout.TabOnClickListener() {
			@Override
			public void onClick() {
				layoutSubView.removeAllViews();
				layoutSubView.addView(getRegisterEmailView());
			}
		});
		layoutTabButton.init();
	}
	
	/**
	 * The phone tab is built once, and its widget fields are assigned only here, so etPhone and
	 * btnGetCode stay null until this tab has been shown.
	 */
	private View getRegisterPhoneView(){
		if(mPhoneView==null){
			mPhoneView=LayoutInflater.from(this).inflate(R.layout.layout_register_phone, null);
			etPhone=(EditText)mPhoneView.findViewById(R.id.etPhone);
			etVerifyCode=(EditWithClearText)mPhoneView.findViewById(R.id.etVerifyCode);
			etPassword=(EditWithClearText)mPhoneView.findViewById(R.id.etPassword);
			btnRegister=(Button)mPhoneView.findViewById(R.id.btnRegister);
			btnGetCode=(Button)mPhoneView.findViewById(R.id.btnGetCode);
			cbRegisterAgreement=(CheckBox)mPhoneView.findViewById(R.id.cbRegisterAgreement);
			tvRegisterAgreement=(TextView)mPhoneView.findViewById(R.id.tvRegisterAgreement);
			tvRegisterAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			btnRegister.setOnClickListener(this);
			btnGetCode.setOnClickListener(this);
			tvRegisterAgreement.setOnClickListener(this);
		}
		return mPhoneView;
	}
	
	private View getRegisterEmailView(){
		if(mEmailView==null){
			mEmailView=LayoutInflater.from(this).inflate(R.layout.layout_register_email, null);
			etEmail=(EditWithClearText)mEmailView.findViewById(R.id.etEmail);
			etPasswordEmail=(EditWithClearText)mEmailView.findViewById(R.id.etPasswordEmail);
			btnRegisterEmail=(Button)mEmailView.findViewById(R.id.btnRegisterEmail);
			// Overwrites the same cbRegisterAgreement and tvRegisterAgreement fields the phone tab
			// set, so they point at whichever tab was inflated last.
			cbRegisterAgreement=(CheckBox)mEmailView.findViewById(R.id.cbRegisterAgreement);
			tvRegisterAgreement=(TextView)mEmailView.findViewById(R.id.tvRegisterAgreement);
			tvRegisterAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			btnRegisterEmail.setOnClickListener(this);
			tvRegisterAgreement.setOnClickListener(this);
		}
		return mEmailView;
	}
	
	private Handler eventHandler=new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// Only a failed code request is handled: the countdown stops and the phone field and
			// button are restored. On success the countdown keeps running until it expires.
			case HttpTask.REQUEST_GET_CODE:
				RequestResult requestResult=(RequestResult)msg.obj;
				if(requestResult.type != HttpTask.STATUS_SUCCESS){
					showToastLong(R.string.tips_get_code_fail);
					etPhone.setEnabled(true);
					btnGetCode.setEnabled(true);
					btnGetCode.setSelected(false);
					btnGetCode.setText(getString(R.string.tx_get_code));
					if(timer!=null){
						timer.cancel();
					}
				}
				break;
			case HttpTask.REQUEST_REGISTER_ACCOUNT:
				RequestResult requestResultOfAccount=(RequestResult)msg.obj;
				// A success result with a null RegisterResultInfo does nothing: no toast is shown
				// and the screen stays open.
				if (requestResultOfAccount.type == HttpTask.STATUS_SUCCESS) {
					RegisterResultInfo registerResultInfo=(RegisterResultInfo)requestResultOfAccount.datas.get("registerResultInfo");
					if(registerResultInfo!=null){
						// Marks the app as logged in and stores the returned account info before
						// the toast and finish.
						SyridexApp.isAccountLogined = true;
						LoginUtils.setRegisterInfo(RegisterActivity.this, registerResultInfo);
						showToastLong(R.string.tips_register_success);
						onGoTransition();
						finish();
					}
				}else{
					// On failure the result's own message text is shown as is.
					showToastLong(requestResultOfAccount.message);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			registerByPhone();
			break;
		case R.id.tvRegisterAgreement:
			go2UserAgreement();
			break;
		case R.id.btnRegisterEmail:
			registerByEmail();
			break;
		case R.id.btnGetCode:
			getCode();
			break;
		}
	}
	
	private void registerByPhone(){
		String phone = etPhone.getText().toString().trim();
		String verifyCode=etVerifyCode.getText().toString().trim();
		String password=etPassword.getText().toString().trim();
		// the shared checkbox field may point at the other tab's view
		boolean isReadAgreement=((CheckBox)mPhoneView.findViewById(R.id.cbRegisterAgreement)).isChecked();
		// Checks run in order and only the first failure is toasted. For example, a 10-character
		// phone gives tips_right_phone even when the password is empty. The length check counts
		// characters, not digits.
		if ("".equals(phone)) {
			showToastLong(R.string.tips_input_phone);
		} else if (phone.length() != 11) {
			showToastLong(R.string.tips_right_phone);
		} else if("".equals(verifyCode)){
			showToastLong(R.string.tips_input_code);
		}else if("".equals(password)||password.length()<6){
			showToastLong(R.string.tips_no_password);
		}else if(!isReadAgreement){
			showToastLong(R.string.tips_read_agreement);
		}else{
			// Stopping the countdown here keeps its ticks from running while registration
			// proceeds, and unlocks the phone field and the code button for a new code.
			if(timer!=null){
				timer.cancel();
				timer=null;
				etPhone.setEnabled(true);
				btnGetCode.setEnabled(true);
				btnGetCode.setSelected(false);
				btnGetCode.setText(getString(R.string.tx_get_code));
			}
			startRegisterAccountByPhone(phone,verifyCode,password);
		}
	}
	
	private void startRegisterAccountByPhone(String phone,String verifyCode,String password){
		// registerType "2" marks phone registration and the email path sends "1". Both replies
		// arrive at the handler as REQUEST_GET_CODE's sibling case REQUEST_REGISTER_ACCOUNT.
		HttpTask getCodeTask=new RegisterAccountTask(this, eventHandler,true);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("registerType", "2");
		params.put("phone", phone);
		params.put("smsCode", verifyCode);
		params.put("password", password);
		getCodeTask.request(params);
	}
	
	private void getCode(){
		String phone = etPhone.getText().toString().trim();
		if ("".equals(phone)) {
			showToastLong(R.string.tips_input_phone);
		} else if (phone.length() != 11) {
			showToastLong(R.string.tips_right_phone);
		} else {
			// The field and button stay locked until the countdown ends, a code request fails, or
			// a registration attempt resets them.
			etPhone.setEnabled(false);
			btnGetCode.setEnabled(false);
			btnGetCode.setSelected(true);
			startTiming();
			getVerifyCode(phone);
		}
	}
	
	private void getVerifyCode(String phone){
		HttpTask getCodeTask=new GetCodeTask(this, eventHandler, false);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("smsType", 1);
		getCodeTask.request(params);
	}
	
	private void startTiming(){
		// Any earlier countdown is cancelled first, so two timers never update the button at once.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		timer=new Timer();
		// The first tick comes after 10 ms and then one every second. time starts at 60, so the
		// button reads 60, 59 … 1 over the first 60 ticks. The 61st tick, about a minute in,
		// restores the controls and cancels the timer. time is read and changed only inside the
		// UI-thread runnable.
		timer.schedule(new TimerTask() {
			private int time=60;
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(time>0){
							btnGetCode.setText(time+"秒后重新获取");
							time--;
						}else{
							etPhone.setEnabled(true);
							btnGetCode.setEnabled(true);
							btnGetCode.setSelected(false);
							btnGetCode.setText(getString(R.string.tx_get_code));
							if(timer!=null){
								timer.cancel();
							}
						}
					}
				});
			}
		},10,1000);
	}
	
	private void registerByEmail(){
		String email=etEmail.getText().toString().trim();
		String password=etPasswordEmail.getText().toString().trim();
		// The checkbox is read from the email view itself, not from the shared field, for the same
		// reason as in the phone path.
		boolean isReadAgreement=((CheckBox)mEmailView.findViewById(R.id.cbRegisterAgreement)).isChecked();
		if("".equals(email)){
			showToastLong(R.string.tips_input_email);
		}else if(!CommonUtil.matchEmail(email)){
			showToastLong(R.string.tips_isnot_email);
		}else if("".equals(password)||password.length()<6){
			showToastLong(R.string.tips_no_password);
		}else if(!isReadAgreement){
			showToastLong(R.string.tips_read_agreement);
		}else{
			// Stopping the countdown here keeps its ticks from running while registration
			// proceeds, and unlocks the phone field and the code button for a new code.
			if(timer!=null){
				timer.cancel();
				timer=null;
				etPhone.setEnabled(true);
				btnGetCode.setEnabled(true);
				btnGetCode.setSelected(false);
				btnGetCode.setText(getString(R.string.tx_get_code));
			}
			startRegisterAccountByEmail(email,password);
		}
	}
	
	private void startRegisterAccountByEmail(String email,String password){
		HttpTask getCodeTask=new RegisterAccountTask(this, eventHandler,true);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("registerType", "1");
		params.put("email", email);
		params.put("password", password);
		getCodeTask.request(params);
	}
	
	private void go2UserAgreement(){
		startActivity(new Intent(this, UserAgreementActivity.class));
		onGoTransition();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so its timer thread does not keep posting updates to this activity's
		// views after it is destroyed.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}
}
