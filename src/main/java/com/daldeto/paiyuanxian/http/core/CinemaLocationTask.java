/*
 * Returns the cinemas near the user's current position. request sends latitude, longitude and type
 * from the request map, along with the platform from Global and the default sign. parserResult
 * logs the raw reply, then maps each element of the "data" array with JsonUtil into a CinemaInfo.
 * The list, in server order, is posted under "cinemaInfos".
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName CinemaLocationTask.java
 * @Description 根据用户当前的位置，返回附近的影院
 */
public class CinemaLocationTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "queryAboutAllCinema";

	public CinemaLocationTask(Context c, Handler evtHandler) {
		super(c, evtHandler);
		requestType=REQUEST_CINEMA_LOCATION;
	}

	public CinemaLocationTask(Context c, Handler evtHandler, boolean isShowLoading) {
		super(c, evtHandler, isShowLoading);
		requestType=REQUEST_CINEMA_LOCATION;
	}

	@Override
	public void request(HashMap<String, Object> val) {
		super.request(val);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actionName", actionName);
		map.put("latitude", getHashMapValue("latitude"));
		map.put("longitude", getHashMapValue("longitude"));
		map.put("type", getHashMapValue("type"));
		// The platform is taken from Global.global_platform, not from the caller's map.
		map.put("platform", Global.global_platform);
		map.put("sign", SyridexApp.defaultSign);

		String bp = PackageUtil.mapParamToString(map);
		requestUrl = "http://service.example:8080/app/" + action;

		super.execute(bp);
	}

	@Override
	protected void parserResult(Message msg, RequestResult model,
			String serviceResponseData) throws Exception {
		
		// The raw reply is logged before parsing, so it is recorded even when the JSON parsing
		// below throws.
		CustomLog.httpI(serviceResponseData);
		
		JSONObject mainJsonObject=new JSONObject(serviceResponseData);
		int code=mainJsonObject.getInt("code");
		model.type=code;
		model.message=resultCommonStatus.get(model.type);
		if(model.type==HttpTask.STATUS_SUCCESS)
		{
			String data=mainJsonObject.getString("data");
			// "data" is fetched as text and parsed again into a JSONArray, so its elements can be
			// read one by one.
			JSONArray dataJSONArray=new JSONArray(data);
			ArrayList<CinemaInfo> cinemaInfos=new ArrayList<CinemaInfo>();
			for(int i=0;i<dataJSONArray.length();i++)
			{
				CinemaInfo cinemaInfo=new CinemaInfo();
				// Each element is turned back into text and mapped on its own. No entries are
				// filtered, and an empty array still puts an empty list under "cinemaInfos".
				cinemaInfo=JsonUtil.parseJson2Object(dataJSONArray.getString(i), CinemaInfo.class);
				cinemaInfos.add(cinemaInfo);
			}
			model.datas.put("cinemaInfos", cinemaInfos);
		}
		else
		{
			String err=mainJsonObject.getString("msg");
			model.message=err;
		}
		msg.obj=model;
		eventHandler.sendMessage(msg);
	}

	@Override
	public void response(int rspType, String rspResult, String serviceResponseData) {
		super.response(rspType, rspResult, serviceResponseData);
	}

}
