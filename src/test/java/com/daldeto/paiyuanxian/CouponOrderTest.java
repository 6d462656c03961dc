/*
 * Robolectric test of CouponOrderActivity's status tabs. Before the screen opens, orders are made
 * and paid through the Shop helper: one unpaid coupon order, one coupon left unused, and one
 * coupon spent by paying a ticket order with it. row locates an order by ticket code in whatever
 * adapter the list currently shows.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.CouponOrderPayInfo;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.PayOrderTask;
import com.daldeto.paiyuanxian.view.DynamicTabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Coupon orders (CouponOrderActivity): tabs by status (unused, partly used, used up, expired), a row's detail. */
@RunWith(RobolectricTestRunner.class)
public class CouponOrderTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/** The list row of the coupon order holding the code, or -1. */
	private static int row(ListView list, String code) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// The type check skips the footer and any other item that is not an order.
			if (rows.getItem(i) instanceof CouponOrderPayInfo && ((CouponOrderPayInfo) rows.getItem(i)).getTicketCode().equals(code)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void tabsSortOrdersByUseAndARowOpensItsDetail() throws Exception {
		Shop.login();
		Shop.couponOrder(1); // unpaid: no tab lists it
		// Two separate coupon orders, each supplying its first code; spent is then used up by the
		// ticket payment.
		String unused = Shop.coupons(1)[0], spent = Shop.coupons(1)[0];
		SeatOrderInfo ticket = Shop.order(1);
		// Paying a zero amount with couponCode set to spent consumes that coupon, and the call
		// must report STATUS_SUCCESS.
		assertEquals(HttpTask.STATUS_SUCCESS, Shop.call((c, h) -> new PayOrderTask(c, h, false), "userAccount", Shop.uid(), "orderId",
				ticket.getOrderNo(), "amount", 0.0, "mobile", ticket.getMobile(), "bussinessType", "ticket_type",
				"channelCode", "ali_app_pay", "couponCode", spent).type);

		CouponOrderActivity a = Robolectric.buildActivity(CouponOrderActivity.class, new Intent(Shop.app(), CouponOrderActivity.class)).setup().get();
		ListView list = a.findViewById(R.id.listview);
		// The first tab lists the unused coupon, but neither the spent one nor a row with an empty
		// code.
		Backend.waitFor(() -> row(list, unused) >= 0);
		assertEquals(-1, row(list, spent));
		assertEquals(-1, row(list, ""));
		DynamicTabLayout tabs = a.findViewById(R.id.layoutTabButton);
		// 使用完的第1页回复到达前换走又换回：其行只列一次
		tabs.getChildAt(4).performClick(); // 使用完 (dividers sit between tabs)
		tabs.getChildAt(0).performClick();
		tabs.getChildAt(4).performClick();
		// Queued messages run first; waiting until no shown dialog is still open then means every
		// reply has been handled.
		shadowOf(Looper.getMainLooper()).idle();
		Backend.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// Subtracting the footers from the adapter count leaves the order rows only.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(row(list, spent) >= 0);
		assertEquals(-1, row(list, unused));

		tabs.getChildAt(0).performClick(); // 未使用, from the tab's cache
		// The click starts CouponOrderDetailActivity, and its intent is then built into a real
		// activity so its fields can be checked.
		list.performItemClick(null, row(list, unused), 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		CouponOrderDetailActivity d = Robolectric.buildActivity(CouponOrderDetailActivity.class, detail).setup().get();
		assertEquals("正佳国际影院", ((TextView) d.findViewById(R.id.tvCinemaName)).getText().toString());
		assertEquals("2D通兑劵", ((TextView) d.findViewById(R.id.tvProductType)).getText().toString());
		assertEquals(unused, ((TextView) d.findViewById(R.id.tvTicketCode)).getText().toString());
	}
}
