/*
 * Sends a password reset for a phone number, backed by an SMS code, and reports the server's code
 * and message back through the handler. The new password is hashed with UTF-8 MD5 before it joins
 * the parameter map. The reply carries no data, so parserResult only copies code and msg.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.util.Md5Util;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPasswordTask extends HttpTask {

	public ResetPasswordTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_RESET_PASSWORD;
	}

	public ResetPasswordTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		requestType = REQUEST_RESET_PASSWORD;
	}

	private String action = "mainQuery.do";
	private String actionName = "doResetUserPassword";


	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Uses SyridexApp.getSign rather than a sign generated from the stored login key.
		paramMap.put("sign", SyridexApp.getSign());
		paramMap.put("actionName", actionName);

		paramMap.put("phone", getHashMapValue("phone"));
		paramMap.put("smsCode", getHashMapValue("smsCode"));
		paramMap.put("newPassword", Md5Util.getMD5ByUtf8(getHashMapValue("newPassword")));

		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://server.example:8080/api/" + action;
		execute(new String[] { bp });

	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult, String resultContext)
			throws Exception {
		JSONObject mainJsonObject = new JSONObject(resultContext);
		requestResult.type = mainJsonObject.getInt("code");
		// Unlike the query tasks, msg is read for every code, so a reply without it throws even on
		// success.
		requestResult.message = mainJsonObject.getString("msg");
		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}

	@Override
	public void response(int RequestValue, String RequestUrl, String ResultValue) {
		super.response(RequestValue, RequestUrl, ResultValue);
	}
}
