/*
 * Runs the login screen, where the user signs in with a typed account and password or with a
 * third-party account through the social SDK. Clicks go through onClick to either the account or
 * the third-party path, and each path starts an HttpTask. Every task reports back to the shared
 * eventHandler, which branches on msg.what. On success the handler stores "key" and "uid" through
 * LoginUtils and finishes with RESULT_OK. The one exception is an account login by an old user,
 * where the screen stays open and shows an update dialog.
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
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.LoginResultInfo;
import com.daldeto.paiyuanxian.http.core.GetUserCountTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.LoginTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.ThirdpartyLoginTask;
import com.daldeto.paiyuanxian.umengsocial.CooperationLoginResult;
import com.daldeto.paiyuanxian.umengsocial.LoginFragment;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.view.EditWithClearText;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These codes are sent to the server as the "createFrom" parameter of a third-party login, and
	 * they pick the platform in loginByCooperationAccount.
	 */
	private static final String ACCOUNT_SINA_WEIBO = "2";
	private static final String ACCOUNT_TECENT_QQ = "3";

	private EditWithClearText etUsername;
	private EditWithClearText etPassword;
	private Button btnRegister;
	private Button btnLogin;
	private TextView tvUserCount;
	private TextView tvTitle;

	private TextView tvResetPassword;
	private Button btnLoginQQ;
	private Button btnLoginWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		initView();
	}

	/**
	 * Looks up the views and wires their click listeners to this activity, which dispatches them
	 * in onClick.
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("请登录");
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.onBackPressed();
			}
		});

		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		btnRegister.setVisibility(View.VISIBLE);
		etUsername = (EditWithClearText) findViewById(R.id.etUsername);
		etPassword = (EditWithClearText) findViewById(R.id.etPassword);

		// The saved account is prefilled only when auto-login or remember-password is on. A null
		// or empty stored value leaves its field as the layout set it.
		if (LoginUtils.isAutoLogin(this)
				|| LoginUtils.isRemenberPW(this)) {
			String account = LoginUtils.getValueByKey(context,
					"accountId");
			String password = LoginUtils
					.getValueByKey(context, "r_password");
			if (account != null && !"".equals(account)) {
				etUsername.setText(account);
			}
			if (password != null && !"".equals(password)) {
				etPassword.setText(password);
			}
		}
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);

		tvResetPassword = (TextView) findViewById(R.id.tvResetPassword);
		tvResetPassword.setOnClickListener(this);

		tvUserCount = (TextView) findViewById(R.id.tvUserCount);
		// The count label starts hidden and is shown only when a REQUEST_GET_USER_COUNT result
		// succeeds.
		tvUserCount.setVisibility(View.GONE);
		btnLoginQQ = (Button) findViewById(R.id.btnLoginQQ);
		btnLoginWeibo = (Button) findViewById(R.id.btnLoginWeibo);

		btnLoginQQ.setOnClickListener(this);
		btnLoginWeibo.setOnClickListener(this);
	}

	/**
	 * 启动获取用户总数的任务
	 */
	private void startGetUserCount() {
		HttpTask getCountTask = new GetUserCountTask(this, eventHandler, false);
		getCountTask.request(null);
	}

	/**
	 * 启动登陆的网络通讯任务
	 */
	private void startLogin() {
		String userName = etUsername.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		if ("".equals(userName)) {
			showToastLong(R.string.tips_login_no_username);
			return;
		}
		if ("".equals(password)) {
			showToastLong(R.string.tips_login_no_password);
			return;
		}

		HttpTask loginTask = new LoginTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", userName);
		params.put("password", password);
		loginTask.request(params);
	}

	/**
	 * 登陆的网络通信模块的Handler
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpTask.REQUEST_LOGIN_ACCOUNT: {
					RequestResult requestResult = (RequestResult) msg.obj;
					if (requestResult.type == HttpTask.STATUS_SUCCESS) {
						SyridexApp.isAccountLogined = true;
						LoginResultInfo loginResultInfo = (LoginResultInfo) requestResult.datas
								.get("loginResultInfo");
						showToastLong("登录成功");
						boolean isOldUser = loginResultInfo.isOld();// 用户是否为老用户
						// An old user's uid comes from loginResultInfo itself, not from
						// getBaseInfo(). The activity does not finish here; the dialog decides
						// what happens next.
						if (isOldUser) { // 老用户需要更新过程
							LoginUtils.setValueByKey(LoginActivity.this, "key",
									loginResultInfo.getKey());
							LoginUtils.setValueByKey(LoginActivity.this, "uid",
									loginResultInfo.getUid());
							showUpdateAccoutDialog();
						} else {
							LoginUtils.setValueByKey(LoginActivity.this, "key",
									loginResultInfo.getKey());
							LoginUtils.setValueByKey(LoginActivity.this, "uid",
									loginResultInfo.getBaseInfo().getUid());
							// A new user's uid comes from the base info. The result is set to
							// RESULT_OK before finish so that the calling activity receives it.
							onGoTransition();
							LoginActivity.this.setResult(RESULT_OK);// 登陆成功，返回码是RESULT_OK
							LoginActivity.this.finish();
						}
					} else {
						showToastLong(R.string.tips_login_fail);
					}
					break;
				}
				case HttpTask.REQUEST_GET_USER_COUNT: {
					RequestResult requestUserCountResult = (RequestResult) msg.obj;
					if (requestUserCountResult.type == HttpTask.STATUS_SUCCESS) {
						String count = (String) requestUserCountResult.datas
								.get("userCount");
						// Counts that fail to load are ignored, and the label stays hidden.
						tvUserCount.setText("已经有" + count + "闪族居民在等你");
						tvUserCount.setVisibility(View.VISIBLE);
					}
					break;
				}
				case HttpTask.REQUEST_THIRDPARTYLOGIN_ACCOUNT: // 第三方授权登录
				{
					RequestResult requestResult = (RequestResult) msg.obj;
					if (requestResult.type == HttpTask.STATUS_SUCCESS) {
						SyridexApp.isAccountLogined = true;
						LoginResultInfo loginResultInfo = (LoginResultInfo) requestResult.datas
								.get("thirdpartyLoginResultInfo");
						// Unlike an account login, a third-party login also stores the password
						// from the returned base info, and it never shows the old-user dialog.
						LoginUtils.setValueByKey(LoginActivity.this, "key",
								loginResultInfo.getKey());
						LoginUtils.setValueByKey(LoginActivity.this, "uid",
								loginResultInfo.getBaseInfo().getUid());
						LoginUtils.setValueByKey(LoginActivity.this, "password",
								loginResultInfo.getBaseInfo().getPassword());
						onGoTransition();
						LoginActivity.this.setResult(RESULT_OK);// 登陆成功，返回码是RESULT_OK
						LoginActivity.this.finish();
					} else {
						showToastLong(R.string.tips_login_fail);
					}
					break;
				}
			}
		}
	};

	/**
	 * 第三方账号进行登陆
	 *
	 * @param type :ACCOUNT_TECENT_QQ 代表调起腾讯QQ的授权；ACCOUNT_SINA_WEIBO 代表调起新浪微博的授权
	 */
	private void loginByCooperationAccount(final String type) {
		// platform stays null for any type other than the two constants, but onClick only ever
		// passes those two.
		com.umeng.socialize.bean.SHARE_MEDIA platform = null;
		if (ACCOUNT_TECENT_QQ.equals(type)) { // 腾讯qq
			platform = com.umeng.socialize.bean.SHARE_MEDIA.QQ;
			// A new QQ SSO handler is built and added to the social SDK on every QQ click, before
			// the authorization starts.
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
					"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
		} else if (ACCOUNT_SINA_WEIBO.equals(type)) { // 新浪微博
			platform = com.umeng.socialize.bean.SHARE_MEDIA.SINA;
		}

		LoginFragment fragment = new LoginFragment(this);
		fragment.doOauthVerify(platform,
				new LoginFragment.LoginResultCallBack() {
					@Override
					public void onError(
							com.umeng.socialize.bean.SHARE_MEDIA platform) {
						showToastLong("登录失败，请重试.");
					}

					@Override
					public void onComplete(
							com.umeng.socialize.bean.SHARE_MEDIA platform,
							CooperationLoginResult loginResult) {
						// A completed authorization with a null result is treated as a failure, so
						// the server login is skipped.
						if (loginResult != null) {
							doThirdpartyAccreditLogin(type, loginResult);
						} else {
							showToastLong("登录失败，请重试.");
						}
					}
				});
	}

	/**
	 * 第三方授权登陆
	 *
	 * @param type     :ACCOUNT_TECENT_QQ：腾讯QQ；ACCOUNT_SINA_WEIBO：新浪微博
	 * @param userInfo ：第三方账号的授权用户信息
	 */
	private void doThirdpartyAccreditLogin(String type,
			CooperationLoginResult userInfo) {
		// Sends the platform's uid as "name", its nickname and the account type code. The reply
		// reaches eventHandler as REQUEST_THIRDPARTYLOGIN_ACCOUNT.
		HttpTask loginTask = new ThirdpartyLoginTask(this,
				eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", userInfo.getUid());
		params.put("nickname", userInfo.getNickName());
		params.put("createFrom", type);
		loginTask.request(params);
	}

	/**
	 * 跳转至重置密码
	 */
	private void gotoResetPassword() {
		// The login screen stays open, so returning from the reset screen comes back here.
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
		onGoTransition();
	}

	/**
	 * 跳转至注册账户界面
	 */
	private void gotoRegister() {
		Intent i = new Intent(this, RegisterActivity.class);
		startActivity(i);
		onGoTransition();
		// Unlike a password reset, registration finishes this screen, so going back from
		// registration does not return to login.
		finish();
	}

	/**
	 * 显示对话框：为老用户更新帐号.
	 */
	private void showUpdateAccoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tag_dialog_title));
		builder.setMessage(getString(R.string.tips_update_account));

		builder.setPositiveButton(getString(R.string.tx_update_phone),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(LoginActivity.this,
								PhoneAuthActivity.class);  //跳转到手机验证页面
						// The "from" extra tells PhoneAuthActivity that it was opened for an
						// old-user account update.
						intent.putExtra("from", "OldUserAccountUpdate");
						startActivity(intent);
						dialog.dismiss();
						LoginActivity.this.onGoTransition();
						LoginActivity.this.finish();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LoginUtils.logout(LoginActivity.this);
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		// Each clickable view id maps to one action. The back button has its own listener and is
		// not handled here.
		switch (v.getId()) {
			case R.id.btnRegister: {
				gotoRegister();
				break;
			}
			case R.id.btnLogin: {
				startLogin();
				break;
			}
			case R.id.tvResetPassword: {
				gotoResetPassword();
				break;
			}
			case R.id.btnLoginQQ: {
				loginByCooperationAccount(ACCOUNT_TECENT_QQ);
				break;
			}
			case R.id.btnLoginWeibo: {
				loginByCooperationAccount(ACCOUNT_SINA_WEIBO);
				break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
