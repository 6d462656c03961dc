/*
 * Provides static entry points that record user behavior. Each call runs
 * Global.getInstance(context) first and stops with an error log while Global.CHANNEL is empty.
 * login and logout build a JSON record on the calling thread and store it through
 * BehaviorProvider.insert while holding the shared lock. onBegin, onActive, onDeactive and onEnd
 * each start a fresh thread of the matching type. Every public method is static synchronized, so
 * calls to this class run one at a time.
 */
package com.syridex.balinanalyse.core;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syridex.balinanalyse.log.CustomLog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户行为收集入口：<br/>
 * login()/logout() 记录登录、登出行为；<br/>
 * onBegin()、onActive()、onDeactive()、onEnd() 分别启动对应的行为处理线程。
 */
public class MobclickAgent {

	private static String TAG = "daldeto";
	/**
	 * Public so that code outside this class can synchronize with the inserts done under it.
	 */
	public static Object lock = new Object();

	/**
	 * 先登录，再发送 登录行为
	 * @param context
	 *            请传入Application的context参数
	 */
	public synchronized static void login(Context context) {
		// A login without a user id records uid 0.
		login(context,0);
	}
	
	/**
	 * 先登录，再发送 登录行为
	 * @param context
	 *            请传入Application的context参数
	 */
	public synchronized static void login(Context context,int uid) {
		Global.getInstance(context);
		// Set before the channel check, so the id is kept even when the login is refused. Every
		// later record from generateBehaviorJson carries it.
		Global.UID =uid;
		if (!checkChannel()) {
			android.util.Log.e(TAG, "渠道尚未设置");
			return;
		}

		synchronized (lock) {
			CustomLog.httpI("login");
			String behaviorJson = generateBehaviorJson(context, "login");
			Behavior behavior = new Behavior();
			behavior.setBehavior(behaviorJson);
			BehaviorProvider.insert(context, behavior);
		}
	}
	
	/**
	 * Leaves Global.UID unchanged, so the logout record carries the id of the last login.
	 */
	public synchronized static void logout(Context context) {
		Global.getInstance(context);
		if (!checkChannel()) {
			android.util.Log.e(TAG, "渠道尚未设置");
			return;
		}

				synchronized (lock) {
					CustomLog.httpI("logout");
					String behaviorJson = generateBehaviorJson(context, "logout");
					Behavior behavior = new Behavior();
					behavior.setBehavior(behaviorJson);
					BehaviorProvider.insert(context, behavior);
				}

	}

	public synchronized static void onEnd(Context context) {
		Global.getInstance(context);
		if (!checkChannel()) {
			android.util.Log.e(TAG, "渠道尚未设置");
			return;
		}
		
		// Each call starts a new thread; threads are not reused or joined.
		EndThread endThread = new EndThread(context);
		
		endThread.start();
	}

	public synchronized static void onDeactive(Context context) {
		Global.getInstance(context);
		if (!checkChannel()) {
			android.util.Log.e(TAG, "渠道尚未设置");
			return;
		}
		Thread thread = new DeactiveThread(context);
		thread.start();
	}

	public synchronized static void onBegin(Context context) {
		Global.getInstance(context);
		if (!checkChannel()) {
			android.util.Log.e(TAG, "渠道尚未设置");
			return;
		}
		Thread thread = new BeginThread(context);
		thread.start();
	}

	public synchronized static void onActive(Context context) {
		Global.getInstance(context);
		if (!checkChannel()) {
			android.util.Log.e(TAG, "渠道尚未设置");
			return;
		}
		Thread thread = new ActiveThread(context);
		thread.start();
	}

	/**
	 * True only when a process named exactly like the package has foreground importance; a null
	 * process list gives false.
	 */
	private static boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	private static boolean checkUid(int uid) {
		// Only uid 0 passes.
		if (uid == 0)
			return true;
		else
			return false;
	}

	private static boolean checkChannel() {
		// Both null and "" count as unset.
		if (TextUtils.isEmpty(Global.CHANNEL))
			return false;
		else
			return true;

	}

	/**
	 * pagePath is the runtime class of the given context, so an Application context records the
	 * application class. recordTime is in seconds, e.g. 1700000000123 ms becomes 1700000000.
	 */
	static String generateBehaviorJson(Context context,
			String actionName) {
		JSONObject mainObj = new JSONObject();
		try {
			mainObj.put("network", Global.networkStatus);
			mainObj.put("actionName", actionName);
			mainObj.put("uid", Global.UID);
			mainObj.put("pagePath", context.getClass().getName());
			mainObj.put("recordTime",
					System.currentTimeMillis() / 1000);
		} catch (Exception e) {
			// If a put fails, the fields added before it are still returned.
			e.printStackTrace();
		}
		return mainObj.toString();
	}
}
