/*
 * AsyncTask base that routes onPreExecute to onTaskPrepare, and onPostExecute to onTaskFinished
 * with the stored context. Both overrides are final, so subclasses hook in only through these
 * methods.
 */
package com.daldeto.paiyuanxian.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步任务:onTaskPrepare在执行前,之后在主线程回调onTaskFinished
 */
public abstract class UserTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Kept from construction and handed back to onTaskFinished.
	 */
	private Context mContext;

	public UserTask(Context context) {
		mContext = context;
	}

	@Override
	protected final void onPreExecute() {
		onTaskPrepare();
	}

	@Override
	protected Result doInBackground(Params... params) {
		// Unless overridden, the task produces null, which is what onTaskFinished then receives.
		return null;
	}

	@Override
	protected final void onPostExecute(Result result) {
		onTaskFinished(mContext, result);
	}

	protected void onTaskPrepare() {
	}

	protected void onErrorHandle(Context context, Exception error) {
	}

	protected void onTaskFinished(Context context, Result result) {
	}
}
