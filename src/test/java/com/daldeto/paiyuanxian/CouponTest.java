/*
 * Robolectric tests that drive the coupon purchase against the test backend. The first test opens
 * cinema 103's schedule screen with sell flag 2 and taps its bottom button, which shows a popup
 * whose extra area fills with a coupon section and a group-buy section. The group-buy button
 * starts a web page screen. The coupon button's intent is reused to build CouponActivity, which
 * prices the order, posts it and starts a WAP payment screen for a result. The second test builds
 * CouponActivity from a hand-made coupon and checks how the count field is clamped and that a
 * phone number is required.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.CouponScheduleInfo;
import com.daldeto.paiyuanxian.view.CouponLayout;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Buying exchange coupons or a group buy from a coupon cinema (103): CouponPopupWindow, CouponLayout, CouponActivity. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/**
	 * Reads a view's text as a String; the id must belong to a TextView or the cast fails.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void couponFromTheCinemaPopupIsOrderedAndPaid() throws Exception {
		// the coupon cinema's schedules as CinemaAdapter opens them, "马上购劵"
		Intent i = new Intent(Shop.app(), ScheduleByCinemaActivity.class).putExtra("cinema_id", "103")
				.putExtra("cinema_name", "北京路金逸影城").putExtra("cinema_sellflag", 2);
		// setup() runs the activity through create, start and resume, so its views are laid out
		// before they are searched.
		ScheduleByCinemaActivity s = Robolectric.buildActivity(ScheduleByCinemaActivity.class, i).setup().get();
		// The activity's root layout is the first child of android.R.id.content; the bottom button
		// is then reached by its position in that layout, not by its id.
		ViewGroup screen = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
		screen.getChildAt(screen.getChildCount() - 1).performClick(); // the bottom button (showtime rows have a btnPurchase too)
		// The popup is taken as the latest one the application showed, so the click must have
		// opened it before this line runs.
		PopupWindow pop = shadowOf(s.getApplication()).getLatestPopupWindow();
		ViewGroup sections = pop.getContentView().findViewById(R.id.layoutExtra);
		// The sections arrive from the server after the popup opens; the wait also requires the
		// first child to be a CouponLayout, so the coupon-then-deal order used below holds.
		Backend.waitFor(() -> sections.getChildCount() == 2 && sections.getChildAt(0) instanceof CouponLayout);
		ViewGroup coupons = (ViewGroup) sections.getChildAt(0), deals = (ViewGroup) sections.getChildAt(1);
		assertEquals("兑换劵", ((TextView) coupons.findViewById(R.id.tvName)).getText().toString());
		assertEquals("团购", ((TextView) deals.findViewById(R.id.tvName)).getText().toString());

		// getNextStartedActivity removes the intent it returns, so the group-buy intent is
		// consumed here and the next call sees the coupon intent.
		deals.findViewById(R.id.btnPurchase).performClick();
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://service.example:8080/page/groupbuy", web.getStringExtra("url"));
		assertEquals(2, web.getIntExtra("type", 0));
		assertTrue(web.getStringExtra("message").contains("此团购信息由大众点评提供"));
		coupons.findViewById(R.id.btnPurchase).performClick();
		Intent buy = shadowOf(s).getNextStartedActivity();
		assertEquals("103", buy.getStringExtra("cinemaId"));

		// Shop.login signs in first, because the order is sent with the account; the phone it
		// returns is typed into the order form below.
		String phone = Shop.login();
		CouponActivity c = Robolectric.buildActivity(CouponActivity.class, buy).setup().get();
		assertEquals("2D通兑券", text(c, R.id.tvCouponName));
		// The count starts at 1, so one plus click makes it 2 and the total 2 × 30 = 60, which the
		// server row checks again below.
		assertEquals("￥30", text(c, R.id.tvSinglePrice));
		c.findViewById(R.id.btnCouponPlus).performClick();
		assertEquals("￥60", text(c, R.id.tvTotalPrice));
		((EditText) c.findViewById(R.id.etPhone)).setText(phone);
		((RadioButton) c.findViewById(R.id.rb_pay_zfb_wap)).setChecked(true);
		// Drains every for-result start queued so far, so that the first one left after the pay
		// click is the payment screen.
		while (shadowOf(c).getNextStartedActivityForResult() != null) {
			// the screens started so far
		}
		c.findViewById(R.id.btnPayOrder).performClick();
		// Peeking leaves the intent in the queue; the next line takes it.
		Backend.waitFor(() -> shadowOf(c).peekNextStartedActivityForResult() != null);
		Intent wap = shadowOf(c).getNextStartedActivityForResult().intent;
		assertTrue(wap.getStringExtra("url").contains("/wap/pay?payOrderId="));

		// /test/state holds every coupon order on the server; the loop keeps the last row in the
		// list whose uid matches this account.
		JSONArray orders = Shop.control("/test/state", "").getJSONObject("data").getJSONArray("couponOrders");
		JSONObject mine = null;
		for (int k = 0; k < orders.length(); k++) {
			if (orders.getJSONObject(k).getString("uid").equals(Shop.uid())) {
				mine = orders.getJSONObject(k);
			}
		}
		assertEquals(2, mine.getInt("count"));
		// payAmount is compared as a string, so both the amount and its format ("60.0" for 2 × 30)
		// must match.
		assertEquals("60.0", mine.getString("payAmount"));
		assertEquals(false, mine.getBoolean("paid")); // the WAP page takes no money
		// Delivering ACT_RESULT_CODE_PAY back to the order screen is what makes it finish.
		shadowOf(c).receiveResult(wap, CouponActivity.ACT_RESULT_CODE_PAY, null);
		assertTrue(c.isFinishing());
	}

	@Test
	public void countStaysWithinOneToNinetyNineAndPhoneIsNeeded() throws Exception {
		// Gson reads this JSON leniently, so unquoted names and single quotes parse; the coupon
		// has a sale price of 30.
		CouponScheduleInfo coupon = new Gson().fromJson(
				"{ticketNo: 'T103-2D', ticketName: '2D通兑券', salePrice: 30, productSize: 1}", CouponScheduleInfo.class);
		// The coupon and cinema id go straight into the intent, so this test needs no popup and no
		// server reply.
		CouponActivity c = Robolectric.buildActivity(CouponActivity.class, new Intent(Shop.app(), CouponActivity.class)
				.putExtra("couponScheduleInfo", coupon).putExtra("cinemaId", "103")).setup().get();
		EditText count = c.findViewById(R.id.etCouponNum);
		count.setText("1");
		// Minus at a count of 1 leaves it at 1: the count never drops below 1.
		c.findViewById(R.id.btnCouponMinus).performClick();
		assertEquals("1", count.getText().toString());
		// Clamping happens as the text changes: 150 becomes 99, and the total becomes 99 × 30 =
		// 2970.
		count.setText("150");
		assertEquals("99", count.getText().toString());
		assertEquals("￥2970", text(c, R.id.tvTotalPrice));
		// Both "0" and empty text are reset to 1.
		count.setText("0");
		assertEquals("1", count.getText().toString());
		count.setText("");
		assertEquals("1", count.getText().toString());

		// The phone field was never filled, so paying stops at the toast instead of posting an
		// order.
		c.findViewById(R.id.btnPayOrder).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
	}
}
