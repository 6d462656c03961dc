/*
 * Sends a punch-clock check-in for one user and reports the server's result and any awarded score.
 * The sign is not the shared default: it is generated from the "key" value that LoginUtils keeps
 * for the context. The account comes from the request's "uid" entry. The parsed RequestResult is
 * posted to the event handler.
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

public class CheckinTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doPunchClock";

	public CheckinTask(Context c, Handler evtHandler) {
		super(c, evtHandler);
		requestType = REQUEST_USER_CHECKIN;
	}

	public CheckinTask(Context c, Handler evtHandler, boolean isShowLoading) {
		super(c, evtHandler, isShowLoading);
		requestType = REQUEST_USER_CHECKIN;
	}

	@Override
	public void request(HashMap<String, Object> val) {
		super.request(val);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sign", SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
		map.put("actionName", actionName);
		// The caller supplies the account under "uid", while the server field is named
		// userAccount.
		map.put("userAccount", getHashMapValue("uid"));

		String bp = PackageUtil.mapParamToString(map);
		requestUrl = "http://service.example:8080/app/" + action;

		super.execute(bp);
	}

	@Override
	protected void parserResult(Message msg, RequestResult model,
			String serviceResponseData) throws Exception {
		JSONObject mainJsonObject = new JSONObject(serviceResponseData);
		model.type = mainJsonObject.getInt("code");
		// Score is looked up only on success with a "data" object present; a success reply without
		// data, or with data but no score, leaves datas empty.
		if (model.type==HttpTask.STATUS_SUCCESS && mainJsonObject.has("data")) {
			JSONObject data = mainJsonObject.getJSONObject("data");
			if (data.has("score")) {
				String score = data.getString("score");
				model.datas.put("score", score);
			}
		}
		// "msg" is read on every path, success included, so the server text always replaces the
		// message; a reply without "msg" throws before sendMessage.
		model.message = mainJsonObject.getString("msg");
		msg.obj = model;
		eventHandler.sendMessage(msg);
	}

	@Override
	public void response(int rspType, String rspResult, String serviceResponseData) {
		super.response(rspType, rspResult, serviceResponseData);
	}

}
