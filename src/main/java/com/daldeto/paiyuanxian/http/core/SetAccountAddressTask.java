/*
 * Saves a delivery address for a user and reports the server's code and message to the handler.
 * request signs with a value generated from the stored login key and adds the account, name,
 * address and phone. parserResult copies code and msg and parses no data.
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

public class SetAccountAddressTask extends HttpTask {

	public SetAccountAddressTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_SET_ACCOUNT_ADDRESS;
	}

	public SetAccountAddressTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		requestType = REQUEST_SET_ACCOUNT_ADDRESS;
	}

	private String action = "mainQuery.do";
	private String actionName = "doSaveReceAddress";


	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The sign is generated from the key held by LoginUtils rather than taken from the
		// app-wide default, so this call depends on that stored key.
		paramMap.put("sign", SyridexApp.generateSign(LoginUtils
				.getValueByKey(context, "key")));
		paramMap.put("actionName", actionName);
		paramMap.put("userAccount", getHashMapValue("userAccount"));

		paramMap.put("receName", getHashMapValue("receName"));
		paramMap.put("receAddress", getHashMapValue("receAddress"));
		paramMap.put("recePhone", getHashMapValue("recePhone"));
		// The postal code is optional and only sent when given
		if(!"".equals(getHashMapValue("receCode")))
			paramMap.put("receCode", getHashMapValue("receCode"));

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
		// msg is read for every code; a reply without it throws before the handler is messaged.
		requestResult.message = mainJsonObject.getString("msg");
		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}
}
