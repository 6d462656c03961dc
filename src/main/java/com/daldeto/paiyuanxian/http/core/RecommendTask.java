/*
 * Retrieves the full recommendation list; apart from the action name and the default signature it
 * sends no parameters. parserResult logs the reply, checks the code, and confirms that data is a
 * JSON array. Gson then deserializes it into ArrayList<RecommendInfo>, a null outcome is replaced
 * by an empty list, and the list is stored under recommendInfos. The RequestResult is always
 * posted through eventHandler, with the server's msg on failure.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.RecommendInfo;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.PackageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RecommendTask extends HttpTask {

	/**
	 * 被推荐资源列表
	 */

	private String action = "mainQuery.do";
	private String actionName = "doAllRecommend";

	public RecommendTask(Context context,
			Handler uiHandler) {
		super(context, uiHandler);
		this.requestType = REQUEST_RECOMMEND;
	}
	public RecommendTask(Context context,
			Handler uiHandler, boolean showLoading) {
		super(context, uiHandler, showLoading);
		this.requestType = REQUEST_RECOMMEND;
		
	}

	@Override
	public void request(HashMap<String, Object> object) {
		// The base request still receives the caller's map even though no value is read from it
		// afterwards.
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sign", SyridexApp.defaultSign);
		paramMap.put("actionName", actionName);

		
		String bp = PackageUtil.mapParamToString(paramMap);
		this.requestUrl = "http://movieapi.example:8080/service/" + this.action;
		this.execute(bp);
	}

	@Override
	protected void parserResult(Message message,
			RequestResult requestResult, String result) throws Exception {
		// Logged before parsing, so even unparseable replies appear in the log.
		CustomLog.httpI(result);
		JSONObject mainJsonObject = new JSONObject(result);
		int code = mainJsonObject.getInt("code");
		requestResult.type = code;
		requestResult.message = resultCommonStatus
				.get(requestResult.type);
		if (requestResult.type == HttpTask.STATUS_SUCCESS) {
			// throws if "data" is not an array
			mainJsonObject.getJSONArray("data");
			
			
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the element type that erasure would drop;
			// without it Gson would build generic maps instead of RecommendInfo objects.
			ArrayList<RecommendInfo> recommendInfos = gson.fromJson(mainJsonObject.getString("data"),new TypeToken<ArrayList<RecommendInfo>>() {}.getType());
			// Replacing null with an empty list means consumers never receive null under
			// recommendInfos.
			if(recommendInfos==null){
				recommendInfos = new ArrayList<RecommendInfo>();
			}
			
			requestResult.datas.put("recommendInfos", recommendInfos);
		} else {

			// On a non-success code msg must be present, or getString throws before the message is
			// sent.
			String msg = mainJsonObject.getString("msg");
			requestResult.message = msg;
		}
		message.obj = requestResult;
		this.eventHandler.sendMessage(message);
	}

	@Override
	public void response(int code, String status, String content) {
		super.response(code, status, content);
	}

}
