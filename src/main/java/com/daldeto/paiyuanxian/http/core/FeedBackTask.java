/*
 * Submits a feedback text with optional phone and qq contact fields, and relays the server's
 * verdict to the Handler. Unlike most tasks here, it signs with SyridexApp.defaultSign instead of
 * a sign generated from the stored login key, so it never reads LoginUtils. parserResult records
 * only the code and a message, and puts nothing into datas.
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
 * 意见反馈
 *
 */
public class FeedBackTask extends HttpTask {
	private String action;
	private String actionName;

	public FeedBackTask(Context context, Handler eventHandler) {
		super(context, eventHandler);
		action = "mainQuery.do";
		actionName = "doSaveFeedback";
		requestType = REQUEST_FEEDBAKC;
	}

	public FeedBackTask(Context context, Handler eventHandler, boolean isShowLoading) {
		super(context, eventHandler, isShowLoading);
		action = "mainQuery.do";
		actionName = "doSaveFeedback";
		requestType = REQUEST_FEEDBAKC;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName", actionName); // 接口请求内容
		paramMap.put("userAccount", getHashMapValue("userAccount"));
		paramMap.put("content", getHashMapValue("content"));
		paramMap.put("phone", getHashMapValue("phone"));
		paramMap.put("qq", getHashMapValue("qq"));
		// HashMap keeps no insertion order, so adding sign last does not by itself place it last
		// in the built string.
		paramMap.put("sign", SyridexApp.defaultSign);
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://api.example:8080/service/" + action;
		execute(new String[]{bp});
	}

	@Override
	protected void parserResult(Message message, RequestResult info, String resultStr) throws Exception {
		JSONObject mainJsonObject = new JSONObject(resultStr);
		
		int result = mainJsonObject.getInt("code");
		info.type = result;
		// The common message set here is always replaced, because both branches read the server's
		// "msg". For example, a success code with msg "ok" ends with message "ok". A reply lacking
		// "msg" throws in either branch.
		info.message = resultCommonStatus.get(info.type);
		if (info.type == HttpTask.STATUS_SUCCESS) {
			String msg = mainJsonObject.getString("msg");
			info.message = msg;
		} else {
			String msg = mainJsonObject.getString("msg");
			info.message = msg;
		}
		
		message.obj = info;
		eventHandler.sendMessage(message);
	}
	
	@Override
	public void response(int responseCode, String responseMessage, String resultStr) {
		super.response(responseCode, responseMessage, resultStr);
	}	
}
