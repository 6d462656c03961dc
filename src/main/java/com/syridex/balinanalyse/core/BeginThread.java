/*
 * Stores a "beginView" event and sends nothing: under MobclickAgent.lock, shared with the other
 * event threads, it builds the event JSON, logs it and inserts it through BehaviorProvider.
 */
package com.syridex.balinanalyse.core;

import android.content.Context;

import com.syridex.balinanalyse.log.CustomLog;

public class BeginThread extends Thread {

	private Context context;
	
	public BeginThread(Context context){
		this.context = context;
	}
	
	@Override
	public void run() {
		super.run();
		synchronized (MobclickAgent.lock) {
			String beginJson = MobclickAgent.generateBehaviorJson(context,
					"beginView");
			CustomLog.httpI(beginJson);
			Behavior beginBehavior = new Behavior();
			beginBehavior.setBehavior(beginJson);
			BehaviorProvider.insert(context,beginBehavior);
		}
	}
}
