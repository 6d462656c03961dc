package com.daldeto.paiyuanxian;

import android.content.Context;

import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.Md5Util;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test helper: accounts of the user-centre tests (phones 1390009xxxx) on the backend replacement. */
final class Accounts {
	static final String PASSWORD = "j9pass";

	private Accounts() {
	}

	/** Calls a backend action with the default sign. */
	static JSONObject call(String form) throws Exception {
		return new JSONObject(Backend.control("/service/mainQuery.do", "sign=" + SyridexApp.getSign() + "&" + form));
	}

	/** A phone number of this prefix that no account on the server has yet. */
	static String freshPhone() throws Exception {
		String state = Backend.control("/test/state", "");
		Random random = new Random();
		String phone;
		do {
			phone = String.format("1390009%04d", random.nextInt(10000));
		} while (state.contains("\"" + phone + "\""));
		return phone;
	}

	/** The SMS code the server sends to phone for smsType type, once it has sent one. */
	static String sms(String phone, int type) throws Exception {
		JSONObject[] reply = new JSONObject[1];
		Backend.waitFor(() -> {
			try {
				reply[0] = new JSONObject(Backend.control("/test/lastSms", "phone=" + phone + "&type=" + type));
				return reply[0].getInt("code") == 200;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return reply[0].getJSONObject("data").getString("code");
	}

	/** Registers a fresh phone account and leaves the app signed in to it as LoginActivity does; returns its uid. */
	static String signIn(Context context) throws Exception {
		String phone = freshPhone();
		call("actionName=doSendSms&smsType=1&phone=" + phone);
		JSONObject data = call("actionName=doUserRegister&registerType=2&phone=" + phone + "&smsCode=" + sms(phone, 1)
				+ "&password=" + Md5Util.getMD5ByUtf8(PASSWORD)).getJSONObject("data");
		LoginUtils.setValueByKey(context, "uid", data.getString("uid"));
		LoginUtils.setValueByKey(context, "key", data.getString("key"));
		LoginUtils.setValueByKey(context, "password", Md5Util.getMD5ByUtf8(PASSWORD));
		LoginUtils.setValueByKey(context, "phone", phone);
		SyridexApp.isAccountLogined = true;
		return data.getString("uid");
	}

	/** The account uid as the server stores it. */
	static JSONObject user(String uid) throws Exception {
		JSONArray users = new JSONObject(Backend.control("/test/state", "")).getJSONObject("data").getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (uid.equals(users.getJSONObject(i).getString("uid"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}
}
