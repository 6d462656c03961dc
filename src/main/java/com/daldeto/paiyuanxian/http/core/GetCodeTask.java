/*
 * Asks the server to send an SMS verification code to a phone number for a given smsType, and
 * reports only the result code to the Handler. The sign comes from SyridexApp.getSign().
 * parserResult never reads "msg" or any data, so the handler sees just the code and its common
 * status message.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发送短信验证码
 */
public class GetCodeTask extends HttpTask {
	private String action;
	private String actionName;

	public GetCodeTask(Context context, Handler eventHandler) {
		super(context, eventHandler);
		action = "mainQuery.do";
		actionName = "doSendSms";
		requestType = REQUEST_GET_CODE;
	}

	public GetCodeTask(Context context, Handler eventHandler, boolean isShowLoading) {
		super(context, eventHandler, isShowLoading);
		action = "mainQuery.do";
		actionName = "doSendSms";
		requestType = REQUEST_GET_CODE;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);

		HashMap<String, String> paramMap = new HashMap<String, String>();
		// This is a third sign source: getSign() takes no login key, unlike generateSign(key) and
		// defaultSign in the other tasks.
		paramMap.put("sign", SyridexApp.getSign());
		paramMap.put("actionName", actionName); // 接口请求内容
		paramMap.put("phone", getHashMapValue("phone"));
		paramMap.put("smsType",  getHashMapValue("smsType"));
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://api.example:8080/service/" + action;
		execute(new String[]{bp});
	}

	@Override
	protected void parserResult(Message message, RequestResult info, String resultStr) throws Exception {
		JSONObject jObject = new JSONObject(resultStr);
		int result = jObject.getInt("code");
		info.type = result;
		// The message always comes from resultCommonStatus, even on failure, so any text the
		// server sends in "msg" never reaches the handler.
		info.message =  resultCommonStatus.get(info.type);
		message.obj = info;
		eventHandler.sendMessage(message);
	}
	
	@Override
	public void response(int responseCode, String responseMessage, String resultStr) {
		super.response(responseCode, responseMessage, resultStr);
	}
}
