// Stand-in for the Umeng social SDK v4 (not served by any registry): the SDK's debug-log switch.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;

	public static void d(String msg) {
		if (LOG) {
			android.util.Log.d("umengsocial", msg);
		}
	}
}
