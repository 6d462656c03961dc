/*
 * Loads the cinemas related to a film, grouped by area, for the page reached from a cinema list's
 * related-news entry. request forwards movieId, cityId, position and type from the request map
 * together with the default sign. parserResult reads "data" as an array of area objects. Each
 * object has an "areakey" name and an "areaValue" that Gson decodes into a CinemaInfo list. Areas
 * whose list is empty are dropped, and the rest are posted under "cinemaAreas".
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CinemaArea;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.util.PackageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName CinemaByFlimTask.java
 * @Description 点击影院列表中的‘相关新闻’后跳转到的页面数据
 */
public class CinemaByFlimTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doCinemaByFlimNews";

	public CinemaByFlimTask(Context c, Handler evtHandler, boolean isShowLoading) {
		super(c, evtHandler, isShowLoading);
		requestType = REQUEST_CINEMA_BY_FILM;
	}

	public CinemaByFlimTask(Context c, Handler evtHandler) {
		// The shorter constructor delegates with isShowLoading set to false.
		this(c, evtHandler, false);
	}

	@Override
	public void request(HashMap<String, Object> val) {
		super.request(val);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actionName", actionName);
		map.put("movieId", getHashMapValue("movieId"));
		map.put("cityId", getHashMapValue("cityId"));
		map.put("longitude", getHashMapValue("longitude"));
		map.put("latitude", getHashMapValue("latitude"));
		map.put("type", getHashMapValue("type"));
		map.put("sign", SyridexApp.defaultSign);

		String bp = PackageUtil.mapParamToString(map);
		requestUrl = "http://service.example:8080/app/" + action;

		super.execute(bp);
	}

	@Override
	protected void parserResult(Message msg, RequestResult model,
			String serviceResponseData) throws Exception {
		JSONObject mainJsonObject=new JSONObject(serviceResponseData);
		int code=mainJsonObject.getInt("code");
		model.type=code;
		model.message=resultCommonStatus.get(model.type);
		if(model.type==HttpTask.STATUS_SUCCESS)
		{
			ArrayList<CinemaArea> cinemaAreas=new ArrayList<CinemaArea>();
			// "data" must be a JSON array here; if it is missing or is an object, getJSONArray
			// throws.
			JSONArray dataJSONArray=mainJsonObject.getJSONArray("data");
			for(int i=0;i<dataJSONArray.length();i++)
			{
				JSONObject cinemaAreaJsonObject=dataJSONArray.getJSONObject(i);
				CinemaArea cinemaArea=new CinemaArea();
				cinemaArea.setAreaName(cinemaAreaJsonObject.getString("areakey"));
				ArrayList<CinemaInfo> cinemaInfos=new ArrayList<CinemaInfo>();
				// areaValue is taken as text and decoded with a TypeToken, so Gson produces a
				// typed ArrayList<CinemaInfo> rather than raw maps.
				cinemaInfos=new Gson().fromJson(cinemaAreaJsonObject.getString("areaValue"), new TypeToken<ArrayList<CinemaInfo>>(){}.getType());
				cinemaArea.setAreaValue(cinemaInfos);
				// Only areas with at least one cinema are kept: area A with 3 cinemas and area B
				// with 0 give a one-element list holding A.
				if(cinemaInfos.size()!=0)
					cinemaAreas.add(cinemaArea);
			}
			model.datas.put("cinemaAreas", cinemaAreas);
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
