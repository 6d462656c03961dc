/*
 * Marks one bulletin as read for a user and reports the server's code and message back through the
 * handler. The request is signed from the stored login key, and parserResult copies code and msg
 * without parsing any data.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SetMsgStatusTask extends HttpTask {

	public SetMsgStatusTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_SET_MSG_STATUS;
	}

	public SetMsgStatusTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		requestType = REQUEST_SET_MSG_STATUS;
	}

	private String action = "mainQuery.do";
	private String actionName = "doReadMessage";


	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// This is signed like the other account calls, with generateSign over the key LoginUtils
		// keeps, not with the default sign.
		paramMap.put("sign", SyridexApp.generateSign(LoginUtils
				.getValueByKey(context, "key")));
		paramMap.put("actionName", actionName);
		paramMap.put("userAccount", getHashMapValue("userAccount"));

		paramMap.put("bulletinId", getHashMapValue("bulletinId"));

		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://server.example:8080/api/" + action;
		execute(new String[] { bp });

	}

	@Override
	public void response(int RequestValue, String RequestUrl, String ResultValue) {
		super.response(RequestValue, RequestUrl, ResultValue);
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult, String resultValue)
			throws Exception {
		JSONObject mainJsonObject = new JSONObject(resultValue);
		requestResult.type = mainJsonObject.getInt("code");
		// getInt and getString both require their fields; if either is absent, this method throws
		// before sendMessage and the handler receives nothing from it.
		requestResult.message = mainJsonObject.getString("msg");
		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}
}
