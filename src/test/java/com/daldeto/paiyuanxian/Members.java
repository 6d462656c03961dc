package com.daldeto.paiyuanxian;

import android.content.Context;

import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.Md5Util;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test helper: accounts of the shake, prize, event, capture and tag tests (phones 1390010xxxx) on the backend replacement. */
final class Members {
	private Members() {
	}

	/** Calls a backend action, signed for the signed-in account when there is one. */
	static JSONObject call(Context context, String form) throws Exception {
		String key = LoginUtils.getValueByKey(context, "key");
		String sign = key == null ? SyridexApp.getSign() : SyridexApp.generateSign(key);
		return new JSONObject(Backend.control("/service/mainQuery.do", "sign=" + sign + "&" + form));
	}

	/** Registers a fresh phone account and leaves the app signed in to it as RegisterActivity does; returns its uid. */
	static String signIn(Context context) throws Exception {
		Random random = new Random();
		String phone;
		do {
			phone = String.format("1390010%04d", random.nextInt(10000));
		} while (call(context, "actionName=doSendSms&smsType=1&phone=" + phone).getInt("code") != 200);
		String code = new JSONObject(Backend.control("/test/lastSms", "phone=" + phone + "&type=1"))
				.getJSONObject("data").getString("code");
		JSONObject data = call(context, "actionName=doUserRegister&registerType=2&phone=" + phone + "&smsCode=" + code
				+ "&password=" + Md5Util.getMD5ByUtf8("j10pass")).getJSONObject("data");
		LoginUtils.setValueByKey(context, "uid", data.getString("uid"));
		LoginUtils.setValueByKey(context, "key", data.getString("key"));
		LoginUtils.setValueByKey(context, "score", "0");
		SyridexApp.isAccountLogined = true;
		return data.getString("uid");
	}

	/** Captures a tag for the signed-in account (the scan action carries the default sign). */
	static void capture(Context context, String tagCode) throws Exception {
		Backend.control("/service/mainQuery.do", "sign=" + SyridexApp.getSign() + "&actionName=doTagScan&tagCode=" + tagCode
				+ "&userAccount=" + LoginUtils.getValueByKey(context, "uid"));
	}

	/** Earns the signed-in account 11 points, enough for one shake: a check-in (5) and two first captures (3 each). */
	static void earnAShake(Context context) throws Exception {
		String uid = LoginUtils.getValueByKey(context, "uid");
		call(context, "actionName=doPunchClock&userAccount=" + uid);
		for (String movie : new String[] {"1001", "1002"}) {
			capture(context, "movie-" + movie);
		}
		LoginUtils.setValueByKey(context, "score", "11");
	}

	/** Sets the server's chance of a win (global: keep the window short; the seed has 30). */
	static void odds(int percent) throws Exception {
		Backend.control("/test/shakeOdds", "percent=" + percent);
	}

	/** Gives the signed-in account a prize: earns a shake and draws it at sure odds; returns the prize as stored. */
	static JSONObject winPrize(Context context) throws Exception {
		earnAShake(context);
		odds(100);
		try {
			call(context, "actionName=doShakeDraw&userAccount=" + LoginUtils.getValueByKey(context, "uid"));
		} finally {
			odds(30);
		}
		return mine("prizes", context).getJSONObject(0);
	}

	/** A condition for Backend.waitFor that may ask the server. */
	static BooleanSupplier until(Callable<Boolean> check) {
		return () -> {
			try {
				return check.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	/** The rows of one /test/state list (users, prizes, messages, …) that belong to the signed-in account. */
	static JSONArray mine(String list, Context context) throws Exception {
		String uid = LoginUtils.getValueByKey(context, "uid");
		JSONArray all = new JSONObject(Backend.control("/test/state", "")).getJSONObject("data").getJSONArray(list);
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (uid.equals(all.getJSONObject(i).optString("uid"))) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}
}
