/*
 * Exercises the user tab together with the feedback and about screens. start() builds an activity
 * from a plain intent. next() clicks a view and turns the activity's next recorded start into a
 * class. Signed-in tests call Backend.signIn first, so the tab's requests carry that account.
 * Results that depend on a reply are awaited with Backend.waitFor, and some checks read backend
 * state directly through Backend.control and Backend.user.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.util.LoginUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user tab (UserCenterActivity) with check-in, feedback and about. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	private static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private static Class<?> next(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		return next(a);
	}

	private static Class<?> next(Activity a) {
		// If nothing was started, the intent is null and the following call throws, which fails
		// the test.
		Intent i = shadowOf(a).getNextStartedActivity();
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A component name that does not resolve to a class fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	@Test
	public void loggedOutUserIsSentToLoginAndSettingsWork() {
		UserCenterActivity a = start(UserCenterActivity.class);
		assertEquals("登录", ((Button) a.findViewById(R.id.btnLogin)).getText().toString());
		// While logged out, each of these rows, the avatar and the login button lead to the login
		// screen.
		for (int row : new int[] { R.id.layoutUserOrder, R.id.layoutUserCoupon, R.id.layoutUserShake, R.id.layoutUserPrize,
				R.id.layoutUserHistory, R.id.layoutUserFeedback, R.id.ivUser, R.id.btnLogin }) {
			assertEquals(LoginActivity.class, next(a, row));
		}
		// These three open the same way whether or not the user is logged in.
		assertEquals(RecommendActivity.class, next(a, R.id.layoutUserRecommend));
		assertEquals(UserAgreementActivity.class, next(a, R.id.layoutUserAgreement));
		assertEquals(AboutActivity.class, next(a, R.id.layoutUserAbout));

		a.findViewById(R.id.layoutUserClear).performClick();
		assertEquals(a.getString(R.string.setup_isclear_cache), ShadowToast.getTextOfLatestToast());
		// One click on each toggle leaves both auto-login and remember-password off.
		a.findViewById(R.id.tbAotoLogin).performClick();
		a.findViewById(R.id.tbRemberPassword).performClick();
		assertFalse(LoginUtils.isAutoLogin(app));
		assertFalse(LoginUtils.isRemenberPW(app));
	}

	@Test
	public void showsTheProfileAndLogsOut() throws Exception {
		String uid = Backend.signIn(app, "1390009");
		UserCenterActivity a = start(UserCenterActivity.class);
		TextView name = a.findViewById(R.id.tvUsername);
		Backend.waitFor(() -> name.getText().toString().startsWith("拍友"));
		// The name is the prefix followed by the last four characters of the uid, so a uid ending
		// in 4321 shows as "拍友4321".
		assertEquals("拍友" + uid.substring(uid.length() - 4), name.getText().toString());
		assertEquals("0", ((TextView) a.findViewById(R.id.tvScore)).getText().toString());
		// When signed in, the avatar opens the profile screen instead of login.
		assertEquals(MyUserInfoActivity.class, next(a, R.id.ivUser));

		Button login = a.findViewById(R.id.btnLogin);
		assertEquals("退出", login.getText().toString());
		// Logging out takes effect locally at once: the button text, the static flag and the
		// stored uid all change without a wait.
		login.performClick();
		assertEquals("登录", login.getText().toString());
		assertFalse(SyridexApp.isAccountLogined);
		assertEquals(null, LoginUtils.getValueByKey(app, "uid"));
	}

	@Test
	public void aLoginFromTheTabRedrawsItAndACancelledOneChangesNothing() throws Exception {
		UserCenterActivity a = start(UserCenterActivity.class);
		Button login = a.findViewById(R.id.btnLogin);
		login.performClick();
		Intent toLogin = shadowOf(a).getNextStartedActivity();
		// A cancelled login changes nothing, and the next click starts login again.
		shadowOf(a).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		assertEquals(LoginActivity.class, next(a, R.id.btnLogin));
		// The sign-in happens outside the tab before OK arrives, so the tab must redraw itself
		// from the OK result alone.
		String uid = Backend.signIn(app, "1390009");
		shadowOf(a).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertEquals("退出", login.getText().toString());
		TextView name = a.findViewById(R.id.tvUsername);
		Backend.waitFor(() -> ("拍友" + uid.substring(uid.length() - 4)).equals(name.getText().toString()));
	}

	@Test
	public void wrongKeyIsRefusedWith401() throws Exception {
		Backend.signIn(app, "1390009");
		// Replacing the stored key makes the profile request fail authentication, and the toast it
		// shows is polled for.
		LoginUtils.setValueByKey(app, "key", "not-the-session-key");
		start(UserCenterActivity.class);
		Backend.waitFor(() -> ShadowToast.showedToast("用户鉴权失败"));
	}

	@Test
	public void checksInOnceADay() throws Exception {
		String uid = Backend.signIn(app, "1390009");
		String[] titles = { "打卡成功", "打卡失败" };
		// Two opens: the first check-in gets the success title and the second gets the failure
		// title. Both times the button ends up disabled and recoloured.
		for (String title : titles) {
			UserCenterActivity a = start(UserCenterActivity.class);
			Button punch = a.findViewById(R.id.btnPunch);
			// The background's current state is a plain colour, read before the click so the
			// change can be compared.
			int ready = ((ColorDrawable) punch.getBackground().getCurrent()).getColor();
			punch.performClick();
			Backend.waitFor(() -> !punch.isEnabled());
			assertEquals("已打卡", punch.getText().toString());
			assertNotEquals(ready, ((ColorDrawable) punch.getBackground().getCurrent()).getColor()); // 已打卡 on its own colour
			// The result pops up in a PopupWindow, taken from the application's shadow.
			PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertEquals(title, ((TextView) toast.getContentView().findViewById(R.id.tv_title)).getText().toString());
		}
		// The server-side score after both attempts is 5.
		assertEquals(5, Backend.user(uid).getInt("score"));
	}

	@Test
	public void sendsFeedbackWithContact() throws Exception {
		String uid = Backend.signIn(app, "1390009");
		FeedBackActivity a = start(FeedBackActivity.class);
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so the loop below can find this test's entry among
		// earlier feedback.
		String text = "选座页面很好用 " + System.nanoTime();
		((EditText) a.findViewById(R.id.etComment)).setText(text);
		// The counter shows the characters left out of 140, so a 20-character text shows "120".
		assertEquals(String.valueOf(140 - text.length()), ((TextView) a.findViewById(R.id.tvWordNum)).getText().toString());
		((EditText) a.findViewById(R.id.et_contact)).setText("12345678");
		a.findViewById(R.id.btnSend).performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Reads the backend's full state and takes the feedback array from data.
		JSONArray all = new JSONObject(Backend.control("/test/state", "")).getJSONObject("data").getJSONArray("feedback");
		JSONObject sent = null;
		for (int i = 0; i < all.length(); i++) {
			if (text.equals(all.getJSONObject(i).getString("content"))) {
				sent = all.getJSONObject(i);
			}
		}
		assertEquals(text, sent.getString("content"));
		assertEquals(uid, sent.getString("userAccount"));
		assertEquals("12345678", sent.getString("phone"));
		// The single contact field is stored as both the phone and the qq value.
		assertEquals("12345678", sent.getString("qq"));
	}

	@Test
	public void aboutShowsVersionAndOpensSiteWeiboAndPhone() {
		AboutActivity a = start(AboutActivity.class);
		assertTrue(((TextView) a.findViewById(R.id.tv_version)).getText().toString().startsWith("版本号："));
		a.findViewById(R.id.layoutAboutWeibo).performClick();
		// Each link on the about screen starts an intent carrying the matching string resource as
		// its data.
		assertEquals(a.getString(R.string.about_weibo_link), shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.tv_about_site).performClick();
		Intent site = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(a.getString(R.string.about_web_link), site.getDataString());
		a.findViewById(R.id.tv_about_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent holds "tel:" followed by the configured number.
		assertEquals("tel:" + a.getString(R.string.about_phone_link), dial.getDataString());
	}
}
