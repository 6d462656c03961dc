/*
 * Records a "deactive" behavior on its own thread, building the behavior JSON and storing it
 * through BehaviorProvider while holding MobclickAgent.lock, so no other block synchronized on
 * that lock runs meanwhile.
 */
package com.syridex.balinanalyse.core;

import android.content.Context;

import com.syridex.balinanalyse.log.CustomLog;

public class DeactiveThread extends Thread {

	private Context context;
	
	public DeactiveThread(Context context){
		this.context = context;
	}
	
	@Override
	public void run() {
		super.run();
		synchronized (MobclickAgent.lock) {
			String deactiveJson = MobclickAgent.generateBehaviorJson(context,
					"deactive");
			Behavior deactiveBehavior = new Behavior();
			CustomLog.httpI("deactive");
			deactiveBehavior.setBehavior(deactiveJson);
			BehaviorProvider.insert(context, deactiveBehavior);
		}
		
	}
}
