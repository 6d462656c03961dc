package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.daldeto.paiyuanxian.bean.LoginResultInfo;
import com.daldeto.paiyuanxian.bean.RegisterResultInfo;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.daldeto.paiyuanxian.http.core.GetCodeTask;
import com.daldeto.paiyuanxian.http.core.LoginTask;
import com.daldeto.paiyuanxian.http.core.RegisterAccountTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.TicketOrderTask;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.Md5Util;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backend replacement (stubs/server) takes a registration, a login and a ticket order from the app's own tasks. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void registerLoginAndTicketOrder() throws Exception {
		String phone = Backend.freshPhone("1390008");
		Shop.call(GetCodeTask::new, "phone", phone, "smsType", 1);
		String code = Backend.sms(phone, 1);
		assertEquals(400, Shop.call(RegisterAccountTask::new, "registerType", "2", "phone", phone, "smsCode", "x" + code,
				"password", "123456").type);
		RequestResult reg = Shop.call(RegisterAccountTask::new, "registerType", "2", "phone", phone, "smsCode", code,
				"password", "123456");
		String uid = ((RegisterResultInfo) reg.datas.get("registerResultInfo")).getBaseInfo().getUid();

		assertEquals(401, Shop.call(LoginTask::new, "account", phone, "password", "654321").type);
		LoginResultInfo login = (LoginResultInfo) Shop.call(LoginTask::new, "account", phone, "password", "123456")
				.datas.get("loginResultInfo");
		assertEquals(uid, login.getBaseInfo().getUid());

		String[] seats = Shop.freeSeats(2);
		Object[] order = {"userAccount", uid, "showId", seats[0], "mobile", phone, "seatId", seats[1], "salePrice", "32.0", "seatNum", "2"};
		assertEquals(401, Shop.call(TicketOrderTask::new, order).type); // no key yet: the sign fails
		LoginUtils.setValueByKey(Shop.app(), "key", login.getKey());
		SeatOrderInfo made = (SeatOrderInfo) Shop.call(TicketOrderTask::new, order).datas.get("seatOrderInfo");
		assertEquals(400, Shop.call(TicketOrderTask::new, order).type); // the seats are locked now

		JSONObject user = Backend.user(uid);
		assertEquals(phone, user.getString("phone"));
		assertEquals(Md5Util.getMD5ByUtf8("123456").toLowerCase(), user.getString("password"));
		JSONObject stored = Shop.stored(made.getOrderNo());
		assertNotNull(stored);
		assertEquals(uid, stored.getString("uid"));
		assertEquals(1, stored.getInt("orderStatus"));
		assertEquals(64.0, stored.getDouble("amount"), 0.001);
		assertEquals(seats[1], stored.getJSONArray("seats").join("|").replace("\"", ""));
	}
}
