/*
 * Robolectric tests for RegisterActivity by phone and by email, and for ResetPasswordActivity.
 * Each flow first sends a wrong SMS code to show that the refusal re-enables the inputs, then the
 * real one from Backend.sms. Success is checked on screen and in the user record, where passwords
 * are stored as their UTF-8 MD5.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.Md5Util;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering by phone or email (RegisterActivity) and resetting the password (ResetPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	private RegisterActivity register() {
		return Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)).setup().get();
	}

	/**
	 * Only sets the text; nothing here waits or submits.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registersByPhoneWithTheSmsCode() throws Exception {
		// A number with this prefix that no user has yet, so registration is not refused as taken.
		String phone = Backend.freshPhone("1390009");
		RegisterActivity a = register();
		type(a, R.id.etPhone, phone);
		a.findViewById(R.id.btnGetCode).performClick();
		// The button is disabled at once and then counts down with the resend text.
		assertFalse(a.findViewById(R.id.btnGetCode).isEnabled());
		Backend.waitFor(() -> ((TextView) a.findViewById(R.id.btnGetCode)).getText().toString().endsWith("秒后重新获取"));
		type(a, R.id.etVerifyCode, "1");
		type(a, R.id.etPassword, Backend.PASSWORD);
		a.findViewById(R.id.btnRegister).performClick();
		Backend.waitFor(() -> ShadowToast.showedToast("验证码错误或已过期"));
		assertTrue(a.findViewById(R.id.etPhone).isEnabled()); // 被拒后可重新获取验证码
		assertTrue(a.findViewById(R.id.btnGetCode).isEnabled());
		// The first argument to Backend.sms is the phone, 1 selects the registration code.
		type(a, R.id.etVerifyCode, Backend.sms(phone, 1));
		a.findViewById(R.id.btnRegister).performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals(app.getString(R.string.tips_register_success), ShadowToast.getTextOfLatestToast());
		// A successful registration also logs the user in and stores the uid locally.
		assertTrue(SyridexApp.isAccountLogined);
		JSONObject user = Backend.user(LoginUtils.getValueByKey(app, "uid"));
		assertEquals(phone, user.getString("phone"));
		assertEquals(Md5Util.getMD5ByUtf8(Backend.PASSWORD), user.getString("password"));
	}

	@Test
	public void registersByEmailOnlyWithSixCharactersAndTheAgreement() throws Exception {
		RegisterActivity a = register();
		((ViewGroup) a.findViewById(R.id.layoutTabButton)).getChildAt(2).performClick();
		// The backend keeps users between tests, so the address is made unique with nanoTime.
		String email = "register" + System.nanoTime() + "@mail.example";
		type(a, R.id.etEmail, email);
		// Five characters are refused; six pass the length check.
		type(a, R.id.etPasswordEmail, "12345");
		a.findViewById(R.id.btnRegisterEmail).performClick();
		assertEquals(app.getString(R.string.tips_no_password), ShadowToast.getTextOfLatestToast());
		type(a, R.id.etPasswordEmail, "123456");
		CheckBox agreed = a.findViewById(R.id.cbRegisterAgreement);
		// With the agreement unchecked the form is refused and no uid is saved.
		agreed.setChecked(false);
		a.findViewById(R.id.btnRegisterEmail).performClick();
		assertEquals(app.getString(R.string.tips_read_agreement), ShadowToast.getTextOfLatestToast());
		assertNull(LoginUtils.getValueByKey(app, "uid"));

		// The agreement link opens UserAgreementActivity without submitting.
		a.findViewById(R.id.tvRegisterAgreement).performClick();
		assertEquals(UserAgreementActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		agreed.setChecked(true);
		a.findViewById(R.id.btnRegisterEmail).performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals(email, Backend.user(LoginUtils.getValueByKey(app, "uid")).getString("email"));
	}

	@Test
	public void resetsThePasswordWithTheSmsCode() throws Exception {
		String uid = Backend.signIn(app, "1390009");
		// The signed-in account's phone is read from local login storage and used to request the
		// reset code.
		String phone = LoginUtils.getValueByKey(app, "phone");
		ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent(app, ResetPasswordActivity.class)).setup().get();
		type(a, R.id.et_phone, phone);
		a.findViewById(R.id.btn_timing).performClick();
		type(a, R.id.et_verify_code, "1");
		type(a, R.id.et_password, "newpass9");
		a.findViewById(R.id.btn_register).performClick();
		Backend.waitFor(() -> ShadowToast.showedToast("验证码错误或已过期"));
		// After a wrong code the send-code button is enabled again.
		assertTrue(a.findViewById(R.id.btn_timing).isEnabled());
		type(a, R.id.et_verify_code, Backend.sms(phone, 3));
		a.findViewById(R.id.btn_register).performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals(app.getString(R.string.tips_reset_password), ShadowToast.getTextOfLatestToast());
		// The new password is stored as its MD5, so the comparison hashes the same text.
		assertEquals(Md5Util.getMD5ByUtf8("newpass9"), Backend.user(uid).getString("password"));
	}
}
