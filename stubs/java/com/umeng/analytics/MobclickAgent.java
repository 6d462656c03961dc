// Stand-in for the Umeng analytics SDK (no registry serves a version with onEventBegin/onEventEnd;
// the served 6.x/7.x lack them): an analytics upload service, so it takes the app's events and sends
// nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}
}
