/*
 * Robolectric tests for MyUserInfoActivity and the screens it starts: nickname, sex and birthday
 * dialogs, phone binding and the portrait crop. Each test signs in through Backend.signIn and
 * keeps the uid so the stored user can be compared with what the screens show. Screens are opened
 * from the intents the profile screen starts, and results are handed back with receiveResult in
 * the order a device would deliver them.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.paiyuanxian.clipping.ClippingActivity;
import com.daldeto.paiyuanxian.util.LoginUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile (MyUserInfoActivity): nickname, sex, birthday, phone and portrait. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/**
	 * Builds any screen from an intent it already has, typically one taken from
	 * getNextStartedActivity.
	 */
	private static <T extends Activity> T start(Intent intent, Class<T> cls) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void nicknameMustHaveFourToThirtyCharacters() throws Exception {
		String uid = Backend.signIn(app, "1390009");
		ActivityController<MyUserInfoActivity> shown = Robolectric.buildActivity(MyUserInfoActivity.class,
				new Intent(app, MyUserInfoActivity.class)).setup();
		MyUserInfoActivity info = shown.get();
		info.findViewById(R.id.layoutModifyNickName).performClick();
		SetNickNameActivity a = start(shadowOf(info).getNextStartedActivity(), SetNickNameActivity.class);
		// Three characters and thirty-one characters both fail the 4 to 30 rule; the
		// four-character name below passes.
		for (String bad : new String[] { "abc", "1234567890123456789012345678901" }) {
			((EditText) a.findViewById(R.id.et_name)).setText(bad);
			a.findViewById(R.id.btnSave).performClick();
			assertEquals(app.getString(R.string.tips_nickname_word_limit), ShadowToast.getTextOfLatestToast());
		}
		((EditText) a.findViewById(R.id.et_name)).setText("影迷j9");
		a.findViewById(R.id.btnSave).performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals("影迷j9", Backend.user(uid).getString("nickname"));
		// The profile shows the new nickname only after it resumes.
		shown.pause().resume();
		assertEquals("影迷j9", text(info, R.id.tvModifyNickName));
	}

	@Test
	public void setsSexAndBirthday() throws Exception {
		String uid = Backend.signIn(app, "1390009");
		MyUserInfoActivity a = start(new Intent(app, MyUserInfoActivity.class), MyUserInfoActivity.class);
		a.findViewById(R.id.layoutModifySex).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 shows as 女 on screen and is stored as sex "0".
		shadowOf(sex).clickOnItem(1);
		sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> app.getString(R.string.tip_modify_info_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("女", text(a, R.id.tvModifySex));

		// Clears the sex toast so the next wait sees only the birthday reply.
		ShadowToast.reset();
		a.findViewById(R.id.layoutModifyBirthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in updateDate, so 2 stands for March and the result is 2000-03-07.
		date.updateDate(2000, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("2000-03-07", text(a, R.id.tvModifyBirthday));
		assertEquals("0", Backend.user(uid).getString("sex"));
		assertEquals("2000-03-07", Backend.user(uid).getString("birthday"));
	}

	@Test
	public void bindsAPhoneWithTheSmsCodeAndSendsATakenOneToLogin() throws Exception {
		String uid = Backend.signIn(app, "1390009");
		MyUserInfoActivity info = start(new Intent(app, MyUserInfoActivity.class), MyUserInfoActivity.class);
		info.findViewById(R.id.layoutModifyPhone).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		PhoneAuthActivity a = start(intent, PhoneAuthActivity.class);
		assertEquals(app.getString(R.string.tx_modify_phone), text(a, R.id.tvTitle));
		// freshPhone gives a number starting with this prefix that is not yet bound, so the bind
		// can succeed.
		String phone = Backend.freshPhone("1390009");
		((EditText) a.findViewById(R.id.et_phone)).setText(phone);
		a.findViewById(R.id.tvCheckPhone).performClick();
		((EditText) a.findViewById(R.id.et_verify_code)).setText("1");
		a.findViewById(R.id.btn_register).performClick();
		Backend.waitFor(() -> ShadowToast.showedToast("验证码错误或已过期"));
		assertTrue(a.findViewById(R.id.tvCheckPhone).isEnabled());
		((EditText) a.findViewById(R.id.et_verify_code)).setText(Backend.sms(phone, 2));
		a.findViewById(R.id.btn_register).performClick();
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.tip_update_phone_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(phone, Backend.user(uid).getString("phone"));
		// Success updates both the server record and the locally stored login values.
		assertEquals(phone, LoginUtils.getValueByKey(app, "phone"));

		// 108：号码已属于另一个账号 → 提示后去登录
		PhoneAuthActivity taken = start(intent, PhoneAuthActivity.class);
		((EditText) taken.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) taken.findViewById(R.id.et_verify_code)).setText("000000");
		taken.findViewById(R.id.btn_register).performClick();
		// The wait checks that the latest dialog is showing and is the phone-taken one, not the
		// earlier success dialog.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& app.getString(R.string.tip_phone_registered).equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(taken).getNextStartedActivity().getComponent().getClassName());
		assertTrue(taken.isFinishing());
		// The refused number leaves the account's phone at the one bound above.
		assertEquals(phone, Backend.user(uid).getString("phone"));
	}

	@Test
	public void uploadsAClippedPortraitFromTheGallery() throws Exception {
		String uid = Backend.signIn(app, "1390009");
		MyUserInfoActivity a = start(new Intent(app, MyUserInfoActivity.class), MyUserInfoActivity.class);
		a.findViewById(R.id.layoutUserPhoto).performClick();
		// The portrait click opens a popup; its gallery button starts a GET_CONTENT pick.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_gallery).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

		File picked = new File(app.getCacheDir(), "picked.png");
		// A 400 by 300 PNG in the cache directory serves as the picked image, returned by file
		// Uri.
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent clip = shadowOf(a).getNextStartedActivity();
		assertEquals(ClippingActivity.class.getName(), clip.getComponent().getClassName());
		// The crop screen is started with type 1 for a portrait.
		assertEquals(1, clip.getIntExtra("type", 0));

		ClippingActivity clipping = start(clip, ClippingActivity.class);
		// Lets the crop view lay out and load the image before confirming.
		shadowOf(Looper.getMainLooper()).idle();
		clipping.findViewById(R.id.ok_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clipping).getResultCode());
		// Handing the crop result back starts the upload; portraits_80 appears in local storage
		// once it finishes.
		shadowOf(a).receiveResult(clip, Activity.RESULT_OK, shadowOf(clipping).getResultIntent());
		Backend.waitFor(() -> LoginUtils.getValueByKey(app, "portraits_80") != null);
		assertTrue(LoginUtils.getValueByKey(app, "portraits_80").contains("/img/portrait/" + uid + "/80_80.jpg"));
		assertTrue(Backend.user(uid).getBoolean("hasPortrait"));
	}
}
