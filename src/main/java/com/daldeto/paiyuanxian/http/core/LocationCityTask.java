/*
 * Sends a longitude and latitude and receives the city they fall in. On code 200 the city's name
 * and id are put into the result's datas as strings; otherwise the server's msg replaces the
 * default status text. The result goes to the caller's Handler tagged REQUEST_LOCATION_CITY.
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
 * 根据GPS位置获取城市
 */
public class LocationCityTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doPositionCity";

	public LocationCityTask(Context context, Handler handler) {
		super(context, handler);
		this.requestType = REQUEST_LOCATION_CITY;
	}

	public LocationCityTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		this.requestType = REQUEST_LOCATION_CITY;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName", actionName);
		// Coordinates pass through as whatever text the caller's values produce; missing ones
		// become "".
		paramMap.put("longitude", getHashMapValue("longitude"));
		paramMap.put("latitude", getHashMapValue("latitude"));
		paramMap.put("sign", SyridexApp.defaultSign);
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://cinema-api.example:8080/service/" + action;
		execute(bp);
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult,
			String result) throws Exception {
		JSONObject mainJsonObject = new JSONObject(result);
		int code = mainJsonObject.getInt("code");
		requestResult.type = code;
		requestResult.message = resultCommonStatus.get(requestResult.type);
		if(requestResult.type == HttpTask.STATUS_SUCCESS){
			// data is read as text and parsed again as an object; a reply without name or id
			// throws and is reported by response as ERROR.
			String data = mainJsonObject.getString("data");
			JSONObject dataJSONObject=new JSONObject(data);
			String name=dataJSONObject.getString("name");
			String id=dataJSONObject.getString("id");
			requestResult.datas.put("name", name);
			requestResult.datas.put("id", id);
		}else{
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
