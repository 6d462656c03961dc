/*
 * Asks the server for update version information. request sends the fixed action name, the
 * platform from Global, the caller's channel and the default sign, and parserResult turns the JSON
 * reply into a RequestResult posted to the handler. On the success code the data field is parsed
 * into a VersionInfo stored under the versionInfo key; otherwise the server's msg replaces the
 * default message.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.VersionInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本信息查询任务
 */
public class VersionInfoTask extends HttpTask {

	/**
	 * Shared endpoint; the actionName field chosen below selects which operation it performs.
	 */
	private String action = "mainQuery.do";
	
	private String actionName = "doUpdateVersion";

	public VersionInfoTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_VERSION;
	}

	public VersionInfoTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		requestType = REQUEST_VERSION;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName", actionName);
		paramMap.put("versionType", Global.global_platform);
		paramMap.put("channel", getHashMapValue("channel"));
		paramMap.put("sign", SyridexApp.defaultSign);
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://app.service.example:8080/paiyuanxian/" + action;
		execute(bp);
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult,
			String resultStr) throws Exception {
		CustomLog.httpI(resultStr);
		JSONObject mainJsonObject = new JSONObject(resultStr);
		int result = mainJsonObject.getInt("code");
		requestResult.type = result;
		// Default text looked up from resultCommonStatus by code, kept only on success because the
		// else branch overwrites it with msg.
		requestResult.message = resultCommonStatus.get(requestResult.type);
		if (requestResult.type == HttpTask.STATUS_SUCCESS) {
			// getString throws if data is absent, and the exception leaves through the throws
			// clause of parserResult before any message is sent.
			String data = mainJsonObject.getString("data");
			VersionInfo versionInfo = new VersionInfo();
			versionInfo = JsonUtil.parseJson2Object(data, VersionInfo.class);
			requestResult.datas.put("versionInfo", versionInfo);
		} else {
			String msg = mainJsonObject.getString("msg");
			requestResult.message = msg;
		}
		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}

	@Override
	public void response(int responseCode, String responseMessage,
			String resultStr) {
		super.response(responseCode, responseMessage, resultStr);
	}
}
