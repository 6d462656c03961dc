/*
 * Builds OrderSubmitActivity from a ConfirmOrderInfo filled in as the seat screen would fill it.
 * It then checks the summary, the phone validation, the detour through login, and the order stored
 * on the backend. Shop supplies free seats, logins, existing orders and the stored order JSON, so
 * each test works with seats it knows to be free or taken. The logged-out test clears the static
 * SyridexApp.isAccountLogined flag itself, because a static value is not reset by building a new
 * activity.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.ConfirmOrderInfo;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Ordering tickets (OrderSubmitActivity): the order's summary, the phone, login first, TicketOrderTask, then payment. */
@RunWith(RobolectricTestRunner.class)
public class TicketOrderTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/** The screen as SeatActivity:302-355 opens it for seats of the show (seatNo "row_column" joined by "|"). */
	private OrderSubmitActivity open(String showId, String seatNo) {
		ConfirmOrderInfo info = new ConfirmOrderInfo();
		info.showId = showId;
		info.cinemaName = "正佳国际影院";
		info.hallName = "3号厅";
		info.movieName = "老街茶馆";
		info.movieType = "2D";
		info.movieFormat = "国语";
		info.movieTime = "后天 11:20";
		info.seatNo = seatNo;
		// Converts the seat codes into labels, so "5_7|5_8" becomes "5排7座 5排8座".
		info.seatId = seatNo.replaceAll("(\\d+)_(\\d+)", "$1排$2座").replace('|', ' ');
		// The ticket count is the number of pipe-separated codes. Two seats at 32 each give an
		// allPrice of 64.
		info.ticketCount = seatNo.split("\\|").length;
		info.singlePrice = 32;
		info.allPrice = info.ticketCount * info.singlePrice;
		return Robolectric.buildActivity(OrderSubmitActivity.class,
				new Intent(Shop.app(), OrderSubmitActivity.class).putExtra("confirmOrderInfo", info)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutOrderLogsInThenOpensPayment() throws Exception {
		SyridexApp.isAccountLogined = false;
		// free[0] is the show id and free[1] holds the two seat codes joined by "|".
		String[] free = Shop.freeSeats(2);
		String seats = free[1];
		OrderSubmitActivity a = open(free[0], seats);
		assertEquals("老街茶馆", text(a, R.id.tvMovieName));
		assertEquals("正佳国际影院 3号厅", text(a, R.id.tvCinemaName));
		assertEquals(String.format("2张 （%s）", seats.replaceAll("(\\d+)_(\\d+)", "$1排$2座").replace('|', ' ')),
				text(a, R.id.tvSeatNum));
		// 2 × 32 = 64, shown as a double after a full-width yen sign.
		assertEquals("￥ 64.0", text(a, R.id.tvTotalPrice));
		((EditText) a.findViewById(R.id.edit_phone_num)).setText("13900080001");
		a.findViewById(R.id.btn_submit_order).performClick();

		// While logged out, submitting starts login for a result instead of placing an order.
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Signs in before the OK result is delivered, so the resumed submit runs as that account.
		Shop.login();
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		Backend.waitFor(a::isFinishing);

		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(SeatOrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("OrderSubmitActivity", pay.getStringExtra("from"));
		// The screen sets result code 302 for whichever screen opened it before finishing.
		assertEquals(302, shadowOf(a).getResultCode());
		SeatOrderInfo order = (SeatOrderInfo) pay.getSerializableExtra("seatOrderInfo");
		assertEquals(64.0, order.getAmount(), 0.001);
		JSONObject stored = Shop.stored(order.getOrderNo());
		assertEquals(1, stored.getInt("orderStatus"));
		assertEquals(Shop.uid(), stored.getString("uid"));
		assertEquals("13900080001", stored.getString("mobile"));
		// The stored seats are a JSON array of strings, and join keeps their quotes. The quotes
		// are stripped so the result compares with the pipe-joined codes.
		assertEquals(seats, stored.getJSONArray("seats").join("|").replace("\"", ""));
	}

	@Test
	public void phoneMustHaveElevenDigitsAndSeatsMustBeFree() throws Exception {
		String phone = Shop.login();
		SeatOrderInfo taken = Shop.order(1);
		// Reopens the screen for a seat that already belongs to an order, using that order's seq
		// number as the show id.
		OrderSubmitActivity a = open(taken.getSeqNo(), Shop.stored(taken.getOrderNo()).getJSONArray("seats").getString(0));
		EditText edit = a.findViewById(R.id.edit_phone_num);
		assertEquals(phone, edit.getText().toString()); // prefilled from the account

		// An empty phone number is refused locally with a toast.
		edit.setText("");
		a.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits are also refused locally.
		edit.setText("1390008000");
		a.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("手机号码格式有误，请重新填写", ShadowToast.getTextOfLatestToast());
		// Neither local refusal starts another screen.
		assertNull(shadowOf(a).getNextStartedActivity());

		edit.setText(phone);
		a.findViewById(R.id.btn_submit_order).performClick();
		// Only the backend reports that the seat is taken, and the screen stays open afterwards.
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("座位已被占用"));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
