package com.daldeto.paiyuanxian;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.os.Looper;

import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the backend replacement (stubs/server) on 127.0.0.1:8080, waiting for the app's replies, and accounts
 * (each test area registers phones of its own 7-digit prefix, all with PASSWORD).
 */
public final class Backend {
	static final String PASSWORD = "123456";
	/**
	 * The process this JVM started. It stays null when a server was already answering, and only
	 * start assigns it.
	 */
	private static Process server;

	private Backend() {
	}

	/** Starts stubs/server/server.py (from its seed state) unless something already answers on 8080. */
	public static synchronized void start() throws Exception {
		// The port check makes repeated calls from many test classes cheap: any server already
		// listening is reused as it is.
		if (!open()) {
			server = new ProcessBuilder("python3", "stubs/server/server.py")
					.redirectErrorStream(true)
					.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "paiyuanxian-server.log"))
					.start();
			// A shutdown hook kills the child process when the JVM exits, which frees the port for
			// the next run.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// Polls every 100 ms, for at most 20 s, until the port accepts a connection.
			long end = System.currentTimeMillis() + 20000;
			while (!open()) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("backend did not start, see paiyuanxian-server.log in the temp folder");
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Returns true when a TCP connect succeeds; any exception counts as a closed port.
	 */
	private static boolean open() {
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Posts to one of the server's test-only control endpoints and returns its body. */
	public static String control(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The form is written exactly as given, UTF-8 encoded, with no URL encoding added.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a failing control call surfaces as an
		// exception.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Runs the main looper, its clock 50 ms a step, until the condition holds (the background task's reply has been
	 * handled), at most 15 s of real time.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + Duration.ofSeconds(15).toMillis();
		// Each round sleeps 20 ms of real time so the background thread can progress. It then
		// advances the looper clock by 50 ms so that posted replies and delayed messages run.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Calls a backend action (form "actionName=..&..") with this sign. */
	static JSONObject action(String sign, String form) throws Exception {
		// Prepends the sign, for example sign=S&actionName=doSendSms&..., and parses the reply as
		// JSON.
		return new JSONObject(control("/service/mainQuery.do", "sign=" + sign + "&" + form));
	}

	/** A phone number of this prefix that no account on the server has yet. */
	static String freshPhone(String prefix) throws Exception {
		String state = control("/test/state", "");
		Random random = new Random();
		String phone;
		do {
			// The prefix followed by four zero-padded digits: prefix 1390010 and 42 give
			// 13900100042. A new number is drawn while the quoted number appears anywhere in the
			// server state.
			phone = String.format("%s%04d", prefix, random.nextInt(10000));
		} while (state.contains("\"" + phone + "\""));
		return phone;
	}

	/** The SMS code the server sends to phone for smsType type, once it has sent one. */
	static String sms(String phone, int type) throws Exception {
		// A one-slot array lets the lambda hand the last parsed reply out to the caller.
		JSONObject[] reply = new JSONObject[1];
		waitFor(() -> {
			try {
				reply[0] = new JSONObject(control("/test/lastSms", "phone=" + phone + "&type=" + type));
				// Code 200 means an SMS has been recorded; any other code keeps waitFor polling
				// until its 15 s limit.
				return reply[0].getInt("code") == 200;
			} catch (Exception e) {
				// Checked exceptions are rethrown as AssertionError because BooleanSupplier cannot
				// throw them.
				throw new AssertionError(e);
			}
		});
		return reply[0].getJSONObject("data").getString("code");
	}

	/** Registers a fresh phone of this prefix with PASSWORD; returns the server's data (uid, key) and the phone. */
	static JSONObject register(String phonePrefix) throws Exception {
		String phone = freshPhone(phonePrefix);
		// The SMS must be sent before sms() polls for it, and the code it returns goes into the
		// register call.
		action(SyridexApp.getSign(), "actionName=doSendSms&smsType=1&phone=" + phone);
		// The password is sent as the UTF-8 MD5 of PASSWORD. The phone is added to the returned
		// data so that signIn can store it.
		return action(SyridexApp.getSign(), "actionName=doUserRegister&registerType=2&phone=" + phone + "&smsCode="
				+ sms(phone, 1) + "&password=" + Md5Util.getMD5ByUtf8(PASSWORD)).getJSONObject("data").put("phone", phone);
	}

	/** Registers a fresh phone of this prefix and leaves the app signed in to it; returns its uid. */
	static String signIn(Context context, String phonePrefix) throws Exception {
		JSONObject account = register(phonePrefix);
		return signIn(context, account.getString("uid"), account.getString("key"), account.getString("phone"));
	}

	/** Leaves the app signed in to this new account (score 0) as its login and user info replies do; returns uid. */
	static String signIn(Context context, String uid, String key, String phone) {
		// Stores the same keys the app's login path stores, so screens see a signed-in account
		// with score 0.
		LoginUtils.setValueByKey(context, "uid", uid);
		LoginUtils.setValueByKey(context, "key", key);
		LoginUtils.setValueByKey(context, "phone", phone);
		LoginUtils.setValueByKey(context, "password", Md5Util.getMD5ByUtf8(PASSWORD));
		LoginUtils.setValueByKey(context, "score", "0");
		// Sets the app-wide static flag that marks the session as logged in, alongside the stored
		// values.
		SyridexApp.isAccountLogined = true;
		return uid;
	}

	/** The account uid as the server stores it. */
	static JSONObject user(String uid) throws Exception {
		// Fetches the whole server state and scans its users array in order; returns null when no
		// user has this uid.
		JSONArray users = new JSONObject(control("/test/state", "")).getJSONObject("data").getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (uid.equals(users.getJSONObject(i).getString("uid"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}
}
