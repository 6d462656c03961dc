/*
 * Test buyer for cinema 102 that goes through the app's own HttpTask subclasses, so requests and
 * reply parsing use production code. call() is the core: it turns name, value pairs into the
 * task's parameter map, gives the task a main-looper Handler that collects replies, and waits
 * through Backend.waitFor until one arrives. login() registers and signs in a fresh account.
 * order, couponOrder and uid then act as that account by reading uid and phone from LoginUtils,
 * and control() reaches the backend's test endpoints that change order state.
 */
package com.daldeto.paiyuanxian;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldeto.paiyuanxian.bean.CouponOrderPayInfo;
import com.daldeto.paiyuanxian.bean.FilmTime;
import com.daldeto.paiyuanxian.bean.LoginResultInfo;
import com.daldeto.paiyuanxian.bean.ScheduleTimeInfo;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.daldeto.paiyuanxian.http.core.CreateCouponOrderTask;
import com.daldeto.paiyuanxian.http.core.GetCodeTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.LoginTask;
import com.daldeto.paiyuanxian.http.core.RegisterAccountTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.ScheduleByCinemaTask;
import com.daldeto.paiyuanxian.http.core.TicketOrderTask;
import com.daldeto.paiyuanxian.http.core.TicketShowSeatTask;
import com.daldeto.paiyuanxian.seat.SeatInfo;
import com.daldeto.paiyuanxian.util.LoginUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a buyer at cinema 102 (正佳国际影院, hall B, 老街茶馆 at 32 a seat, exchange coupons T102-2D at 28) of the
 * shared backend, acting through the app's own task classes. Accounts are 1390008xxxx numbers.
 */
final class Shop {
	/**
	 * The cinema id that show() puts first in every show id and that the order and schedule calls
	 * send.
	 */
	static final String CINEMA = "102";

	private Shop() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs one task of the app (params as name, value pairs) and returns the reply its handler got. */
	static RequestResult call(BiFunction<Context, Handler, HttpTask> task, Object... params) throws Exception {
		// Filled by the handler; only the first reply is returned and any later ones are ignored.
		List<RequestResult> got = new ArrayList<>();
		HashMap<String, Object> map = new HashMap<>();
		// params must come in pairs with String names. An odd count throws
		// ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		// The task is built from the application context and this handler, then sent the parameter
		// map.
		task.apply(app(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add((RequestResult) msg.obj);
			}
		}).request(map);
		Backend.waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	static JSONObject control(String path, String form) throws Exception {
		return new JSONObject(Backend.control(path, form));
	}

	/** A new 1390008xxxx account, registered and logged in through the app's tasks as LoginActivity does; its phone. */
	static String login() throws Exception {
		String phone = Backend.freshPhone("1390008");
		// The code is requested with smsType 1 and read back below with Backend.sms for the same
		// type.
		call(GetCodeTask::new, "phone", phone, "smsType", 1);
		call(RegisterAccountTask::new, "registerType", "2", "phone", phone, "smsCode", Backend.sms(phone, 1),
				"password", Backend.PASSWORD);
		LoginResultInfo info = (LoginResultInfo) call(LoginTask::new, "account", phone, "password", Backend.PASSWORD)
				.datas.get("loginResultInfo");
		// Stores uid, key and phone locally, so later tasks that read LoginUtils act as this
		// account.
		Backend.signIn(app(), info.getBaseInfo().getUid(), info.getKey(), phone);
		return phone;
	}

	static String uid() {
		return LoginUtils.getValueByKey(app(), "uid");
	}

	/** Show id of 老街茶馆 at cinema 102, days from today, time as "hhmm". */
	static String show(int days, String hhmm) {
		// For example, show(1, "1530") gives "102-1-1002-", tomorrow as yyyyMMdd, then "-1530";
		// BASIC_ISO_DATE adds no offset for a LocalDate.
		return CINEMA + "-1-1002-" + LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + hhmm;
	}

	/** The three days of shows of 老街茶馆 at cinema 102, as ScheduleByCinemaActivity hands them to SeatActivity. */
	@SuppressWarnings("unchecked")
	static ArrayList<FilmTime> days() throws Exception {
		RequestResult r = call(ScheduleByCinemaTask::new, "cinemaId", CINEMA, "movieId", "1002");
		// Only one film is requested, so the first ScheduleTimeInfo is its schedule.
		return ((ArrayList<ScheduleTimeInfo>) r.datas.get("scheduleTimeInfos")).get(0).getFilmValue();
	}

	/**
	 * The first show for orders (102's tomorrow at 15:30, the day after at 11:20, 15:30, 21:00; SeatTest keeps the
	 * others' seat maps) whose map offers n plain seats, neither taken nor couple: {showId, the last n seatNo joined by "|"}.
	 */
	@SuppressWarnings("unchecked")
	static String[] freeSeats(int n) throws Exception {
		// Shows are tried in this order; the first one with at least n seats is used.
		for (String show : new String[] {show(1, "1530"), show(2, "1120"), show(2, "1530"), show(2, "2100")}) {
			SortedMap<Integer, ArrayList<SeatInfo>> map = (SortedMap<Integer, ArrayList<SeatInfo>>) call(
					TicketShowSeatTask::new, "showId", show).datas.get("seatInfosMap");
			// Flattens every row of the map in key order and keeps the seats whose loveIndex is 0,
			// as seatNo strings.
			List<String> free = map.values().stream().flatMap(List::stream).filter(s -> s.loveIndex == 0)
					.map(s -> s.seatNo).collect(Collectors.toList());
			if (free.size() >= n) {
				// Takes the last n: with 10 seats and n = 2, subList(8, 10).
				return new String[] {show, String.join("|", free.subList(free.size() - n, free.size()))};
			}
		}
		// Thrown when no listed show has n such seats.
		throw new IllegalStateException("cinema 102 is sold out: restart stubs/server/server.py");
	}

	/** A new unpaid order of n seats for the logged-in account. */
	static SeatOrderInfo order(int n) throws Exception {
		String[] seats = freeSeats(n);
		// Each seat is sold at a fixed 32.0, with the seat count given as a string.
		RequestResult r = call(TicketOrderTask::new, "userAccount", uid(), "showId", seats[0],
				"mobile", LoginUtils.getValueByKey(app(), "phone"), "seatId", seats[1], "salePrice", "32.0",
				"seatNum", String.valueOf(n));
		return (SeatOrderInfo) r.datas.get("seatOrderInfo");
	}

	/** A new, unpaid coupon order of count T102-2D exchange coupons. */
	static CouponOrderPayInfo couponOrder(int count) throws Exception {
		return (CouponOrderPayInfo) call(CreateCouponOrderTask::new, "userAccount", uid(), "ticketNo", "T102-2D",
				"cinemaId", CINEMA, "count", count, "mobile", LoginUtils.getValueByKey(app(), "phone")).datas.get("couponOrderPayInfo");
	}

	/** Codes of a new, paid coupon order of count T102-2D exchange coupons. */
	static String[] coupons(int count) throws Exception {
		// markPaid returns the coupon codes as one comma-separated ticketCode string.
		return control("/test/markPaid", "orderId=" + couponOrder(count).getOrderNo()).getJSONObject("data")
				.getString("ticketCode").split(",");
	}

	/** The server's stored ticket order. */
	static JSONObject stored(String orderNo) throws Exception {
		// Searches the backend's whole order state; returns null when no order has that number.
		JSONArray orders = control("/test/state", "").getJSONObject("data").getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("orderNo").equals(orderNo)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}
}
