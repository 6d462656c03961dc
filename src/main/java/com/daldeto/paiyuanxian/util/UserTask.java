package com.daldeto.paiyuanxian.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步任务:onTaskPrepare在执行前,doTask在后台线程;
 * 之后在主线程回调onTaskFinished,doTask抛出异常时回调onErrorHandle
 */
public abstract class UserTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private Context mContext;
	private Exception mError;

	public UserTask(Context context) {
		mContext = context;
	}

	@Override
	protected final void onPreExecute() {
		onTaskPrepare();
	}

	@Override
	protected final Result doInBackground(Params... params) {
		try {
			return doTask(params);
		} catch (Exception e) {
			mError = e;
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Result result) {
		if (mError != null) {
			onErrorHandle(mContext, mError);
		} else {
			onTaskFinished(mContext, result);
		}
	}

	protected void onTaskPrepare() {
	}

	// 后台执行的工作
	protected Result doTask(Params... params) throws Exception {
		return null;
	}

	protected void onErrorHandle(Context context, Exception error) {
	}

	protected void onTaskFinished(Context context, Result result) {
	}
}
