/*
 * Walks a fresh account's ticket orders through SeatOrderActivity against the shared backend. Shop
 * makes three one-seat orders, then the backend's test endpoints expire one and mark one paid. The
 * default tab must then list the unpaid and the expired order, and the paid tab the paid one. The
 * payment round trip is replayed by hand: the intent the list started for a result builds
 * SeatOrderPayActivity, and its results are fed back in turn so that the list reloads.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.daldeto.paiyuanxian.view.DynamicTabLayout;
import com.daldeto.paiyuanxian.view.SeatOrderListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Ticket orders (SeatOrderActivity): unpaid and paid tabs; an unpaid order opens its payment, a paid one its detail. */
@RunWith(RobolectricTestRunner.class)
public class SeatOrderTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/** The list row of the order, or -1. */
	private static int row(SeatOrderListView list, SeatOrderInfo order) {
		// Finds an order by its order number, not by position, because rows shift whenever the
		// list reloads. Adapter items of other types are skipped.
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof SeatOrderInfo && ((SeatOrderInfo) rows.getItem(i)).getOrderNo().equals(order.getOrderNo())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void ordersOpenPaymentOrDetailAndTheListFollowsPayment() throws Exception {
		Shop.login();
		// Three separate orders, so that each can be put into a different state on the server.
		SeatOrderInfo unpaid = Shop.order(1), expired = Shop.order(1), paid = Shop.order(1);
		Shop.control("/test/expire", "orderId=" + expired.getOrderNo());
		// The ticket code returned by markPaid is compared later with the code on the detail
		// screen.
		String code = Shop.control("/test/markPaid", "orderId=" + paid.getOrderNo()).getJSONObject("data").getString("ticketCode");

		SeatOrderActivity a = Robolectric.buildActivity(SeatOrderActivity.class, new Intent(Shop.app(), SeatOrderActivity.class)).setup().get();
		SeatOrderListView list = a.findViewById(R.id.list_order);
		Backend.waitFor(() -> row(list, unpaid) >= 0 && row(list, expired) >= 0);
		// The paid order must be missing from the tab that opens first.
		assertEquals(-1, row(list, paid));
		// Only the position is passed, with a null view and id 0; the expired order answers with a
		// toast instead of opening a screen.
		list.performItemClick(null, row(list, expired), 0);
		assertEquals("抱歉，此订单已过期失效.", ShadowToast.getTextOfLatestToast());

		// the unpaid order opens its payment for a result; paid on the WAP page, the payment's 302 reloads the list
		list.performItemClick(null, row(list, unpaid), 0);
		Intent payIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("SeatOrderActivity", payIntent.getStringExtra("from"));
		// Robolectric records the request but starts nothing, so the pay screen is built from the
		// exact intent the list sent.
		SeatOrderPayActivity pay = Robolectric.buildActivity(SeatOrderPayActivity.class, payIntent).setup().get();
		((RadioButton) pay.findViewById(R.id.rb_pay_zfb_wap)).setChecked(true);
		pay.findViewById(R.id.btnPayOrder).performClick();
		// Waits until the pay screen has started its WAP payment page for a result.
		Backend.waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		// The order is marked paid before any result is delivered, so the reload that follows
		// already sees it as paid.
		Shop.control("/test/markPaid", "orderId=" + unpaid.getOrderNo());
		// Results are passed back in order: first the WAP page's result to the pay screen, then
		// the pay screen's own result code to the list, which triggers the reload.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, SeatOrderPayActivity.ACT_RESULT_CODE_PAY, null);
		shadowOf(a).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
		// After the reload the newly paid order has left this tab while the expired one remains.
		Backend.waitFor(() -> row(list, unpaid) < 0 && row(list, expired) >= 0);

		((DynamicTabLayout) a.findViewById(R.id.layoutTabButton)).getChildAt(2).performClick(); // 已支付
		// The paid tab now lists both the order that was paid directly and the one paid through
		// the screen.
		Backend.waitFor(() -> row(list, paid) >= 0 && row(list, unpaid) >= 0);
		list.performItemClick(null, row(list, paid), 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		SeatOrderDetailActivity d = Robolectric.buildActivity(SeatOrderDetailActivity.class, detail).setup().get();
		assertEquals(code, ((TextView) d.findViewById(R.id.tvCode)).getText().toString());
		// The regex keeps only the text inside the full-width parentheses, so "X（Y）" becomes "Y".
		// Text without them passes through unchanged.
		assertEquals(paid.getSeatInfo(), ((TextView) d.findViewById(R.id.tvSeatNum)).getText().toString().replaceAll(".*（(.*)）", "$1"));
	}
}
