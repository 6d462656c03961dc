/*
 * Robolectric tests for the prize screens of a signed-in member. A prize is granted through
 * Members.winPrize, and the test then opens PrizeActivity, whose list load also raises the
 * missing-address prompt. Intents the screens start are reopened with open() to follow the flow
 * into the detail and address form. Backend state persists across tests in the class, so the
 * address saved by one test can be what PrizeActivity reads back.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.AddressInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Prizes: the list, a prize's detail, the prompt for a missing delivery address and the address form. */
@RunWith(RobolectricTestRunner.class)
public class PrizeTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass lets the tests reopen an intent taken from getNextStartedActivity, or an empty
		// one, as the named screen.
		return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aPrizeOpensItsDetailAndAMissingAddressIsAskedFor() throws Exception {
		// Signs in with the numbered account; winPrize returns the granted prize as JSON so its
		// fields can be compared with the screens.
		Backend.signIn(app, "1390010");
		JSONObject prize = Members.winPrize(app, "p1");
		PrizeActivity a = open(PrizeActivity.class, new Intent());
		ListView list = a.findViewById(R.id.lvPrize);
		// The dialog appears once the list has loaded and the member has no address, so it also
		// marks the list as ready.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(1, list.getAdapter().getCount());

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.tips_set_address), shadowOf(ask).getMessage().toString());
		// The negative button, not the positive one, leads to the address form.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SetDeliveryAddressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		// The detail screen is keyed by the prize id passed as presentId.
		assertEquals(prize.getString("id"), detail.getStringExtra("presentId"));
		PrizeDetailActivity d = open(PrizeDetailActivity.class, detail);
		String code = prize.getString("exchangeCode");
		// The detail loads asynchronously; the code is compared only after it arrives.
		Backend.waitFor(() -> text(d, R.id.tvCode).equals(code));
		assertEquals(prize.getString("levelName"), text(d, R.id.tvResult));
		assertEquals(prize.getString("presentName"), text(d, R.id.tvPrizeName));
	}

	@Test
	public void theAddressNeedsNameAndPhoneIsSavedAndComesBack() throws Exception {
		Backend.signIn(app, "1390010");
		Members.winPrize(app, "p2");
		SetDeliveryAddressActivity s = open(SetDeliveryAddressActivity.class, new Intent());
		s.findViewById(R.id.btnSave).performClick();
		// Validation runs before any request, name first, then phone; each toast names the first
		// missing field.
		assertEquals(s.getString(R.string.tips_receipt_no_name), ShadowToast.getTextOfLatestToast());
		((TextView) s.findViewById(R.id.et_name)).setText("张三");
		s.findViewById(R.id.btnSave).performClick();
		assertEquals(s.getString(R.string.tips_receipt_no_phone), ShadowToast.getTextOfLatestToast());
		((TextView) s.findViewById(R.id.et_phone)).setText("13900100000");
		((TextView) s.findViewById(R.id.et_address)).setText("天河路1号");
		s.findViewById(R.id.btnSave).performClick();
		Backend.waitFor(s::isFinishing);
		assertEquals(s.getString(R.string.tips_save_receipt_info_success), ShadowToast.getTextOfLatestToast());
		// The saved address is read back from the backend's stored user, not from the screen.
		assertEquals("天河路1号", Members.mine("users", app).getJSONObject(0).getJSONObject("address").getString("receAddress"));

		// 奖品页取回地址，“收货地址”带着它打开表单；原样保存只提示未修改
		PrizeActivity p = open(PrizeActivity.class, new Intent());
		Intent edit = new Intent();
		// The address reaches PrizeActivity asynchronously; earlier clicks open the form without
		// it, so the test keeps clicking until the started intent carries AddressInfo.
		Backend.waitFor(() -> {
			p.findViewById(R.id.btnAddress).performClick();
			edit.putExtras(shadowOf(p).getNextStartedActivity());
			return edit.hasExtra("AddressInfo");
		});
		assertEquals("张三", ((AddressInfo) edit.getSerializableExtra("AddressInfo")).getReceName());
		SetDeliveryAddressActivity again = open(SetDeliveryAddressActivity.class, edit);
		// Opened with that AddressInfo, the form shows the saved phone.
		assertEquals("13900100000", text(again, R.id.et_phone));
		again.findViewById(R.id.btnSave).performClick();
		// Saving the same values sends nothing and only reports that nothing changed.
		assertEquals(again.getString(R.string.tips_receipt_no_write), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPresentSentByPostOpensItsPictureAndName() throws Exception {
		Backend.signIn(app, "1390010");
		JSONObject present = Members.winPrize(app, "p2");
		PrizeActivity a = open(PrizeActivity.class, new Intent());
		ListView list = a.findViewById(R.id.lvPrize);
		// A postal present shows the address prompt too, so both the dialog and the single row are
		// awaited before clicking.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(PresentDetailActivity.class.getName(), shown.getComponent().getClassName());
		// The present's small image is passed as the url extra to PresentDetailActivity.
		assertEquals(present.getString("tinyImg"), shown.getStringExtra("url"));
		assertEquals("电影主题钥匙扣", text(open(PresentDetailActivity.class, shown), R.id.tv_present_name));
	}
}
