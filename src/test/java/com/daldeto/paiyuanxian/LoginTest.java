/*
 * Tests for LoginActivity against the test backend. The login helper opens the screen, fills the
 * account and password, clicks login and waits for the success or failure toast. The first test
 * creates an account, logs out, fails once with a wrong password, then logs in, which stores the
 * uid and key and later refills the form. An old account gets an upgrade dialog that leads to
 * PhoneAuthActivity, and leaving that screen logs out. The QQ test shows a failed sign-in, then a
 * third-party login that creates a new server user from the profile set on UMServiceFactory.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.paiyuanxian.util.LoginUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in (LoginActivity): account and password, the old-account path, QQ and Sina. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@After
	public void signInNotDone() {
		// Clears the QQ profile after every test, so a profile set by one test never reaches the
		// next.
		UMServiceFactory.setPlatformInfo(SHARE_MEDIA.QQ, null);
	}

	private LoginActivity login(String account, String password) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		((EditText) a.findViewById(R.id.etUsername)).setText(account);
		((EditText) a.findViewById(R.id.etPassword)).setText(password);
		a.findViewById(R.id.btnLogin).performClick();
		// Either toast ends the wait, so the helper serves both right and wrong passwords;
		// showedToast sees every toast since the last reset.
		Backend.waitFor(() -> ShadowToast.showedToast("登录成功") || ShadowToast.showedToast(app.getString(R.string.tips_login_fail)));
		return a;
	}

	@Test
	public void logsInAndRemembersTheAccount() throws Exception {
		// Creates and signs in an account to learn its phone and uid, then logs out so the login
		// screen starts signed out.
		String uid = Backend.signIn(app, "1390009");
		String phone = LoginUtils.getValueByKey(app, "phone");
		LoginUtils.logout(app);

		// A wrong password leaves the screen open and the app flag unset.
		assertFalse(login(phone, "wrong1").isFinishing());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.tips_login_fail)));
		assertFalse(SyridexApp.isAccountLogined);

		// Without this reset, the failure toast from the first attempt would end the next wait at
		// once.
		ShadowToast.reset();
		LoginActivity a = login(phone, Backend.PASSWORD);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(SyridexApp.isAccountLogined);
		assertEquals(uid, LoginUtils.getValueByKey(app, "uid"));
		// The stored key must equal the key the server keeps for that user.
		assertEquals(Backend.user(uid).getString("key"), LoginUtils.getValueByKey(app, "key"));

		// 记住密码（默认开）：下次打开登录页时账号和密码已填好
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		assertEquals(phone, ((TextView) again.findViewById(R.id.etUsername)).getText().toString());
		assertEquals(Backend.PASSWORD, ((TextView) again.findViewById(R.id.etPassword)).getText().toString());
	}

	@Test
	public void oldAccountMustVerifyAPhone() throws Exception {
		LoginActivity a = login("old@paiyuanxian.example", "123456");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.tips_update_account), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog button before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PhoneAuthActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("OldUserAccountUpdate", next.getStringExtra("from"));
		// The uid is already stored before the phone is verified, which is why leaving the phone
		// screen must clear it.
		assertEquals("100002", LoginUtils.getValueByKey(app, "uid"));

		PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class, next).setup().get();
		assertEquals("验证手机号", ((TextView) auth.findViewById(R.id.tvTitle)).getText().toString());
		// 不验证就离开：退出登录
		auth.onBackPressed();
		assertFalse(SyridexApp.isAccountLogined);
		// Leaving the phone screen unverified clears the stored uid as well as the login flag.
		assertEquals(null, LoginUtils.getValueByKey(app, "uid"));
	}

	@Test
	public void qqSignInThroughUmengThenThirdpartyLogin() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		// No platform profile is set yet, so this sign-in ends in the failure toast.
		a.findViewById(R.id.btnLoginWeibo).performClick();
		Backend.waitFor(() -> ShadowToast.showedToast("登录失败，请重试."));

		// nanoTime makes the QQ uid new on every run, so the third-party login creates a fresh
		// server user.
		String qqUid = "qq" + System.nanoTime();
		Map<String, Object> profile = new HashMap<>();
		profile.put("uid", qqUid);
		profile.put("screen_name", "小明");
		UMServiceFactory.setPlatformInfo(SHARE_MEDIA.QQ, profile);
		a.findViewById(R.id.btnLoginQQ).performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(SyridexApp.isAccountLogined);
		JSONObject user = Backend.user(LoginUtils.getValueByKey(app, "uid"));
		// The server stores the QQ uid as the user's name, createFrom as "3" and the screen name
		// with a suffix as the nickname.
		assertEquals(qqUid, user.getString("name"));
		assertEquals("3", user.getString("createFrom"));
		assertEquals("小明_拍院线", user.getString("nickname"));
		assertEquals(user.getString("key"), LoginUtils.getValueByKey(app, "key"));
	}
}
