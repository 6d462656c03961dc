/*
 * Static helpers that act on whichever account LoginUtils holds as signed in, reading its uid and
 * key. They post backend actions signed either with the app's default sign or with the account's
 * own key, and read the server's /test/state lists. winPrize builds on earnAShake and on the
 * global shake odds, and mine filters state rows down to this account.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.daldeto.paiyuanxian.util.LoginUtils;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test helper: points, captures and prizes for the shake, prize, event, capture and tag tests (their phones 1390010xxxx). */
final class Members {
	/**
	 * Private so the class is only used through its static methods.
	 */
	private Members() {
	}

	/** Captures a tag for the signed-in account (the scan action carries the default sign). */
	static void capture(Context context, String tagCode) throws Exception {
		// Signed with the default sign, not the account key used by signed().
		Backend.action(SyridexApp.getSign(), "actionName=doTagScan&tagCode=" + tagCode + "&userAccount="
				+ LoginUtils.getValueByKey(context, "uid"));
	}

	/** Earns the signed-in account 11 points, enough for one shake: a check-in (5) and two first captures (3 each). */
	static void earnAShake(Context context) throws Exception {
		String uid = LoginUtils.getValueByKey(context, "uid");
		// The check-in is signed with the account's own key.
		Backend.action(signed(context), "actionName=doPunchClock&userAccount=" + uid);
		for (String movie : new String[] {"1001", "1002"}) {
			capture(context, "movie-" + movie);
		}
		// Sets the locally stored score to the 5 + 3 + 3 = 11 points just earned on the server.
		LoginUtils.setValueByKey(context, "score", "11");
	}

	/** Sets the server's chance of a win (global: keep the window short; the seed has 30). */
	static void odds(int percent) throws Exception {
		Backend.control("/test/shakeOdds", "percent=" + percent);
	}

	/**
	 * Gives the signed-in account a prize: earns a shake and draws it at sure odds, of the seed's present p1 (an
	 * exchange code) or p2 (sent by post); returns the prize as stored.
	 */
	static JSONObject winPrize(Context context, String present) throws Exception {
		earnAShake(context);
		// Sure odds and a chosen present make the draw win; a letteryFlag of "2" is the winning
		// answer checked next.
		Backend.control("/test/shakeOdds", "percent=100&present=" + present);
		try {
			assertEquals("2", Backend.action(signed(context), "actionName=doShakeDraw&userAccount="
					+ LoginUtils.getValueByKey(context, "uid")).getString("letteryFlag"));
		} finally {
			// Runs even when the assertion fails, so the global odds always go back to the seed's
			// 30.
			odds(30);
		}
		// Returns the account's first stored prize.
		return mine("prizes", context).getJSONObject(0);
	}

	/** The sign of the signed-in account's actions. */
	private static String signed(Context context) {
		return SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key"));
	}

	/** A condition for Backend.waitFor that may ask the server. */
	static BooleanSupplier until(Callable<Boolean> check) {
		// BooleanSupplier cannot throw checked exceptions, so failures from the check are rethrown
		// unchecked.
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
			// optString gives an empty string for rows without a uid, so those never match a real
			// uid.
			if (uid.equals(all.getJSONObject(i).optString("uid"))) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}
}
