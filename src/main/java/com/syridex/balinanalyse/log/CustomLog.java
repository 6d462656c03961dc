/*
 * Debug-only logging: each method passes its message to android.util.Log only while Log.isDebug is
 * true, and httpI always uses the tag http.
 */
package com.syridex.balinanalyse.log;

/**
 * 调试日志,只在Log.isDebug为true时输出
 */
public class CustomLog {

	private static final String TAG_HTTP = "http";

	// 网络请求和返回
	public static void httpI(String msg) {
		if (Log.isDebug) {
			android.util.Log.i(TAG_HTTP, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Log.isDebug) {
			android.util.Log.d(tag, msg);
		}
	}
}
