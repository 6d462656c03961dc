/*
 * Turns three UserTask hooks into empty messages on mHandler: 1 from onTaskPrepare, 2 from
 * onErrorHandle and 3 from onTaskFinished, leaving the receiver to switch on what.
 */
package com.daldeto.paiyuanxian.util;

import android.content.Context;
import android.os.Handler;

public class UserAsyncTask extends UserTask<Integer, Void, Integer> {

	public Handler mHandler = null;
	
	/**
	 * Leaves mHandler null, so it has to be assigned before any hook runs.
	 */
	public UserAsyncTask(Context context) {
		super(context);
	}
	
	public UserAsyncTask(Context context, Handler mHandler) {
		super(context);
		this.mHandler = mHandler;
	}
	
	@Override
	protected void onTaskPrepare()
	{
		// Sent before super.onTaskPrepare, so message 1 is queued before that method does its
		// work.
		this.mHandler.sendEmptyMessage(1);
		super.onTaskPrepare();
	}
	@Override
	protected void onErrorHandle(Context context, Exception error)
	{
		this.mHandler.sendEmptyMessage(2);
	}
	@Override
	protected void onTaskFinished(Context context, Integer result)
	{

		this.mHandler.sendEmptyMessage(3);
	}

}
