/*
 * Tests for SeatOrderPayActivity, each opened with a SeatOrderInfo and a "from" extra and driven
 * through the Alipay app, the WAP page or exchange coupons. Orders, coupons and login come from
 * Shop helpers, and the stored order is read back through Shop.stored and Shop.control. Outcomes
 * show up as CustomToast popups, dialogs and started activities. AlixPayService's paid flag is
 * static and is reset to false after every test.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying a ticket order (SeatOrderPayActivity): the countdown, exchange coupons off the amount, the Alipay app (a
 * billing stand-in that answers unpaid unless told otherwise) or its WAP page, and PayOrderTask's reply types 1, 2, 3.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@After
	public void unpaid() {
		// Later tests expect the unpaid reply, so a test that set paid must not leave it on.
		AlixPayService.setPaid(false);
	}

	private static SeatOrderPayActivity open(SeatOrderInfo order, String from) {
		// The "from" extra names the screen that opened the payment; the tests pass the names of
		// the order-submit and order-list screens.
		Intent i = new Intent(Shop.app(), SeatOrderPayActivity.class).putExtra("seatOrderInfo", order).putExtra("from", from);
		return Robolectric.buildActivity(SeatOrderPayActivity.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Title and message of the CustomToast shown last. */
	private static String toast() {
		// Any other popup, or none, yields an empty string, so waitFor with equals keeps polling
		// instead of failing on a null view.
		PopupWindow pop = shadowOf(Shop.app()).getLatestPopupWindow();
		if (pop == null || !pop.isShowing() || pop.getContentView().findViewById(R.id.tv_msg) == null) {
			return "";
		}
		return ((TextView) pop.getContentView().findViewById(R.id.tv_title)).getText() + " "
				+ ((TextView) pop.getContentView().findViewById(R.id.tv_msg)).getText();
	}

	/** The Alipay payment app as installed on the device; without it the screen offers to install it. */
	private static void installAlipay() {
		// A package with Alipay's name in the shadow package manager is all the screen checks for;
		// without it paying opens the install dialog.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.alipay.android.app";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		shadowOf(Shop.app().getPackageManager()).installPackage(p);
	}

	@Test
	public void alipayAppPaysAndOnlyTheBillingSideConfirms() throws Exception {
		Shop.login();
		SeatOrderInfo order = Shop.order(2);
		SeatOrderPayActivity a = open(order, "OrderSubmitActivity");
		// The countdown begins from the order's remaining time, so right after opening it reads
		// fourteen-something minutes.
		Backend.waitFor(() -> text(a, R.id.tvPayTime).startsWith("剩余时间14:"));
		// Two tickets come to 64.0; each coupon below takes 32 off, 64 → 32 → 0.
		assertEquals("支付 ￥64.0", text(a, R.id.btnPayOrder));

		installAlipay();
		AlixPayService.setPaid(true);
		a.findViewById(R.id.btnPayOrder).performClick();
		Backend.waitFor(() -> toast().equals("支付成功 请留意短信通知"));
		// The screen closes only after the toast, so the wait for finishing must follow the wait
		// for the toast.
		Backend.waitFor(a::isFinishing); // the toast closes the screen and opens the orders
		assertEquals(SeatOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The app's own report leaves the order at status 1; only markPaid on the billing side
		// moves it to 4 and issues a ten-character ticket code.
		assertEquals(1, Shop.stored(order.getOrderNo()).getInt("orderStatus"));
		JSONObject paid = Shop.control("/test/markPaid", "orderId=" + order.getOrderNo()).getJSONObject("data");
		assertEquals(4, paid.getInt("orderStatus"));
		assertEquals(10, paid.getString("ticketCode").length());
	}

	@Test
	public void unpaidAnswerMissingAppAndWapPage() throws Exception {
		Shop.login();
		SeatOrderInfo order = Shop.order(1);
		SeatOrderPayActivity a = open(order, "SeatOrderActivity");
		a.findViewById(R.id.btnPayOrder).performClick();
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With Alipay not installed, paying raises the dialog offering to install it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("安装支付宝安全支付服务"));

		installAlipay();
		a.findViewById(R.id.btnPayOrder).performClick();
		// With setPaid(false) the app answers with status 6001, shown as a failed payment.
		Backend.waitFor(() -> toast().equals("支付失败 交易状态码:6001"));

		// A new screen for the same order, so the WAP choice starts from a clean state.
		SeatOrderPayActivity b = open(order, "SeatOrderActivity");
		((RadioButton) b.findViewById(R.id.rb_pay_zfb_wap)).setChecked(true);
		b.findViewById(R.id.btnPayOrder).performClick();
		Backend.waitFor(() -> shadowOf(b).peekNextStartedActivityForResult() != null);
		Intent wap = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(WebViewActivity.class.getName(), wap.getComponent().getClassName());
		assertTrue(wap.getStringExtra("url").contains("/wap/pay?payOrderId="));
		assertEquals(3, wap.getIntExtra("type", 0));
		// Returning ACT_RESULT_CODE_PAY from the page makes the screen finish with result 302.
		shadowOf(b).receiveResult(wap, SeatOrderPayActivity.ACT_RESULT_CODE_PAY, null);
		assertTrue(b.isFinishing());
		assertEquals(302, shadowOf(b).getResultCode()); // back to the orders list, which reloads
		// Coming back from the WAP page does not mark the order paid.
		assertEquals(1, Shop.stored(order.getOrderNo()).getInt("orderStatus"));
	}

	@Test
	public void couponCodesComeOffTheAmountUntilNothingIsLeft() throws Exception {
		Shop.login();
		String[] codes = Shop.coupons(2);
		SeatOrderInfo order = Shop.order(2);
		SeatOrderPayActivity a = open(order, "SeatOrderActivity");
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutCoupon).getVisibility());
		EditText code = a.findViewById(R.id.etCoupon);
		View check = a.findViewById(R.id.tvCheckCoupon);

		// A code the server does not know is rejected, and the amount stays 64.0.
		code.setText("000000000000");
		check.performClick();
		Backend.waitFor(() -> toast().equals("提交失败 券号不存在"));
		code.setText(codes[0]);
		check.performClick();
		Backend.waitFor(() -> text(a, R.id.btnPayOrder).equals("支付 ￥32.0"));
		code.setText(codes[0]);
		// Checked straight after the click, so a code already applied is rejected without a server
		// round trip.
		check.performClick();
		assertEquals("提交失败 该券号已使用过：" + codes[0], toast());
		code.setText(codes[1]);
		check.performClick();
		Backend.waitFor(() -> text(a, R.id.btnPayOrder).equals("支付 ￥0.0"));
		// With two coupons applied on a two-ticket order, another check is refused at the cap of
		// 2.
		check.performClick();
		assertEquals("温馨提示 您最多只能使用2张通兑券", toast());

		a.findViewById(R.id.btnPayOrder).performClick(); // type 3: nothing left to pay
		Backend.waitFor(() -> toast().equals("支付成功 请留意短信通知"));
		JSONObject stored = Shop.stored(order.getOrderNo());
		assertEquals(4, stored.getInt("orderStatus"));
		// Both applied codes are stored on the order in one comma-separated couponCode field.
		assertEquals(2, stored.getString("couponCode").split(",").length);
	}

	@Test
	public void expiredCountdownBlocksPayment() throws Exception {
		// A small residueLong makes the countdown reach its expired text within the wait, with no
		// server order behind it.
		SeatOrderInfo order = new Gson().fromJson(
				"{orderNo: 'T1', count: 1, salePrice: 32, amount: 32, isExchange: '0', residueLong: 1500}", SeatOrderInfo.class);
		SeatOrderPayActivity a = open(order, "SeatOrderActivity");
		Backend.waitFor(() -> text(a, R.id.tvPayTime).equals("订单已过期"));
		a.findViewById(R.id.btnPayOrder).performClick();
		// The expired case uses a plain Android toast, not a CustomToast popup, so it is read
		// through ShadowToast.
		assertEquals("抱歉，支付时间已过期，此订单无效.", ShadowToast.getTextOfLatestToast());
	}
}
