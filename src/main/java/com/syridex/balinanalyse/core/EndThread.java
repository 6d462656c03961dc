/*
 * Records an "endView" behavior off the caller's thread, building its JSON and inserting it
 * through BehaviorProvider under MobclickAgent.lock; unlike the deactive path, it logs the whole
 * JSON.
 */
package com.syridex.balinanalyse.core;

import android.content.Context;

import com.syridex.balinanalyse.log.CustomLog;

public class EndThread extends Thread {
	private Context context;
	
	public EndThread(Context context){
		this.context = context;
	}
	
	@Override
	public void run() {
		super.run();
		synchronized (MobclickAgent.lock) {
			String endJson = MobclickAgent.generateBehaviorJson(context,
					"endView");
			CustomLog.httpI(endJson);
			Behavior endBehavior = new Behavior();
			endBehavior.setBehavior(endJson);
			BehaviorProvider.insert(context,endBehavior);
		}
	}
}
