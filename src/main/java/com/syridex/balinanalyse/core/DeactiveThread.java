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
			String activeJson = MobclickAgent.generateBehaviorJson(context,
					"deactive");
			Behavior activeBehavior = new Behavior();
			CustomLog.httpI("deactive");
			activeBehavior.setBehavior(activeJson);
			BehaviorProvider.insert(context, activeBehavior);
		}
		
	}
}
