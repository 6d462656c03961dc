/*
 * Retrieves shake-activity details. The request carries no user or activity id, only the default
 * sign and actionName, and it never reads a stored login value. parserResult logs the reply, maps
 * the nested "data" object to a ShakeDetail stored under "shakeDetail", and posts the
 * RequestResult to the Handler. A null parse becomes STATUS_FAILURE404, and a failure code carries
 * msg.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.ShakeDetail;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取活动详情
 */
public class GetActiveDetailTask extends HttpTask {
	private String action;
	private String actionName;

	public GetActiveDetailTask(Context context, Handler eventHandler) {
		super(context, eventHandler);
		action = "mainQuery.do";
		actionName = "doShakeDetails";
		requestType = REQUEST_GET_ACTIVE_DETAIL;
	}

	public GetActiveDetailTask(Context context, Handler eventHandler, boolean isShowLoading) {
		super(context, eventHandler, isShowLoading);
		action = "mainQuery.do";
		actionName = "doShakeDetails";
		requestType = REQUEST_GET_ACTIVE_DETAIL;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// defaultSign needs no value from LoginUtils, and nothing from the caller's map is added
		// to the request.
		paramMap.put("sign",  SyridexApp.defaultSign);
		paramMap.put("actionName", actionName); // 接口请求内容
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://api.example:8080/service/" + action;
		execute(new String[]{bp});
	}

	@Override
	protected void parserResult(Message message, RequestResult info, String resultStr) throws Exception {
		// Logging happens before parsing, so a reply that cannot be parsed is still recorded.
		CustomLog.httpI(resultStr);
		JSONObject mainJsonObject = new JSONObject(resultStr);
		info.type = mainJsonObject.getInt("code");
		if(info.type == HttpTask.STATUS_SUCCESS){
			info.message = resultCommonStatus.get(info.type);
			// getJSONObject throws if data is missing or not an object. Only a null return from
			// the parser leads to the STATUS_FAILURE404 downgrade.
			JSONObject data = mainJsonObject.getJSONObject("data");
			ShakeDetail shakeDetail = JsonUtil.parseJson2Object(data.toString(), ShakeDetail.class);
			if(shakeDetail != null){
				info.datas.put("shakeDetail", shakeDetail);
			}else{
				info.type = HttpTask.STATUS_FAILURE404;
				info.message = resultCommonStatus.get(info.type);
			}
		}else {
			// A failure reply without "msg" throws here, so no message is sent.
			info.message = mainJsonObject.getString("msg");
		}
		message.obj = info;
		eventHandler.sendMessage(message);
	}
	
	@Override
	public void response(int responseCode, String responseMessage, String resultStr) {
		super.response(responseCode, responseMessage, resultStr);
	}
}
