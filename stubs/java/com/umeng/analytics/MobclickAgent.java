// Stand-in for the Umeng analytics SDK (no registry serves a version with onEventBegin/onEventEnd;
// the served 6.x/7.x lack them): keeps the events it is given in memory, in order, and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	private static final List<String> sEvents = new ArrayList<String>();
	private static final Map<String, Long> sBegun = new HashMap<String, Long>();

	public static synchronized void onEvent(Context context, String eventId) {
		sEvents.add(eventId);
	}

	public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
		sEvents.add(eventId + " " + map);
	}

	public static synchronized void onEventBegin(Context context, String eventId) {
		sBegun.put(eventId, System.currentTimeMillis());
	}

	/** Records the event with its duration in ms; an end without a begin is dropped. */
	public static synchronized void onEventEnd(Context context, String eventId) {
		Long begin = sBegun.remove(eventId);
		if (begin != null) {
			sEvents.add(eventId + " " + (System.currentTimeMillis() - begin) + "ms");
		}
	}

	/** The events kept so far, e.g. "dianyingyuan {name=…}". */
	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(sEvents);
	}
}
