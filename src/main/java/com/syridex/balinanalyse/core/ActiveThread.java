/*
 * Records an "active" event and then tries to upload every stored event. Under MobclickAgent.lock,
 * which the other event threads also take, it builds the event JSON, inserts it, reads the whole
 * behavior table back and, when Global reports a connection, hands the rows to UserBehaviorTask.
 */
package com.syridex.balinanalyse.core;

import android.content.Context;

import com.syridex.balinanalyse.log.CustomLog;

import java.util.ArrayList;

public class ActiveThread extends Thread {

	private Context context;
	
	public ActiveThread(Context context){
		this.context = context;
	}
	
	@Override
	public void run() {
		super.run();
		synchronized (MobclickAgent.lock) {
			String activeJson = MobclickAgent.generateBehaviorJson(context,
					"active");
			Behavior activeBehavior = new Behavior();
			CustomLog.httpI("active");
			activeBehavior.setBehavior(activeJson);
			BehaviorProvider.insert(context, activeBehavior);
			
			// Null selection returns every row, so the list includes the event inserted just
			// above.
			ArrayList<Behavior> behaviors = BehaviorProvider.query(context,null,null);

			// 如果当前无网络连接，不进行网络日志发送,且插入手机DB
			Global.checkNetworkState(context);
			if (Global.networkStatus != Global.UNKNOWN) {
				UserBehaviorTask task = new UserBehaviorTask(context);
				task.requestBehaviors(behaviors);
				// Rows are removed only when more than 1000 were read; with 1000 or fewer they all
				// stay in the table.
				if(behaviors.size() > 1000){
					for(int i = 0;i<behaviors.size();i++){
						BehaviorProvider.delete(context, behaviors.get(i));
					}
				}
			}
		}
	}
}
