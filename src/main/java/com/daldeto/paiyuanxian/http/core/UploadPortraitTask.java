/*
 * Uploads a portrait bitmap. request builds signed form fields from the uid and password in the
 * request map, sets the URL and calls execute, and doInBackground then resizes the bitmap and
 * posts it with those fields. parserResult copies the reply's code and msg into the RequestResult
 * and sends it to the handler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.http.HttpDataUtil;
import com.daldeto.paiyuanxian.util.BitmapUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadPortraitTask extends HttpTask {

	private Bitmap mBitmap;
	private String action = "uploadUserPortrait.do?";
	

	public UploadPortraitTask(Context context, Handler handler,Bitmap bitmap) {
		super(context, handler);
		mBitmap = bitmap;
		requestType = REQUEST_UPLOAD_PORTRAIT;
	}

	public UploadPortraitTask(Context context, Handler handler,
			boolean isShowLoading,Bitmap bitmap) {
		super(context, handler, isShowLoading);
		mBitmap = bitmap;
		requestType = REQUEST_UPLOAD_PORTRAIT;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("caller", "paiyuanxian");
		paramMap.put("systemId", "1");
		paramMap.put("sign", SyridexApp.getSyridexUidSign(getHashMapValue("uid")));
		paramMap.put("uid", getHashMapValue("uid"));
		paramMap.put("password", getHashMapValue("password"));
		// Set before execute because doInBackground reads requestUrl when the upload runs.
		requestUrl = "http://ucenter.service.example:8080/services/" + action;
		String paramStr = PackageUtil.mapParamToString(paramMap);
		execute(paramStr);
	}

	@Override
	protected Integer doInBackground(String... params) {
		String paramStr = params[0];
		// The original bitmap's bytes are passed to bitmapZoom together with the bitmap itself,
		// and the zoomed result is flattened again to get the bytes that are sent.
		byte[] flattenBitmap = BitmapUtil.flattenBitmap(BitmapUtil.bitmapZoom(mBitmap, BitmapUtil.flattenBitmap(mBitmap)));
		// The upload name is the current milliseconds followed by the uid, so 5000 and uid 42 give
		// 500042. This task is passed along too.
		HttpDataUtil.uploadPic(requestUrl, paramStr, "portrait", flattenBitmap, System.currentTimeMillis() + getHashMapValue("uid"), this);
		return null;
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult,
			String resultStr) throws Exception {
		JSONObject mainJsonObject = new JSONObject(resultStr);
		requestResult.type = mainJsonObject.getInt("code");
		requestResult.message = mainJsonObject.getString("msg");
		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}

	/**
	 * 结束请求
	 */
	@Override
	public void response(int responseCode, String responseMessage,
			String resultStr) {
		super.response(responseCode, responseMessage, resultStr);
	}
}
