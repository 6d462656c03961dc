/*
 * Asks which cinemas in a city show a given film, grouped by area. request sends the city, movie
 * and type from the request map, the latitude and longitude held in SyridexApp.locationData, the
 * platform from Global and the default sign. parserResult maps each element of the "data" array
 * into a CinemaArea. It keeps only areas that list at least one cinema and posts them under
 * "cinemaAreas".
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CinemaArea;
import com.daldeto.paiyuanxian.config.Global;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName CinemaTask.java
 * @Description 根据城市、电影、当前位置,返回该电影在哪些影院上映
 */
public class CinemaTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "queryCinema";

	public CinemaTask(Context c, Handler evtHandler) {
		super(c, evtHandler);
		requestType = REQUEST_CINEMA;
	}

	public CinemaTask(Context c, Handler evtHandler, boolean isShowLoading) {
		super(c, evtHandler, isShowLoading);
		requestType = REQUEST_CINEMA;
	}

	@Override
	public void request(HashMap<String, Object> val) {
		super.request(val);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actionName", actionName);
		map.put("cityId", getHashMapValue("cityId"));
		setParam(map, "movieId");
		map.put("type", getHashMapValue("type"));
		map.put("sign", SyridexApp.defaultSign);
		// The position comes from the shared SyridexApp.locationData at the moment request runs,
		// not from val. Appending "" turns each number into its string form.
		map.put("latitude", SyridexApp.locationData.latitude + "");
		map.put("longitude", SyridexApp.locationData.longitude + "");
		map.put("platform", Global.global_platform);

		String bp = PackageUtil.mapParamToString(map);
		requestUrl = "http://service.example:8080/app/" + action;

		super.execute(bp);
	}

	@Override
	protected void parserResult(Message msg, RequestResult model,String serviceResponseData) throws Exception {
		
		JSONObject mainJsonObject1 = new JSONObject(serviceResponseData);
		// Logging happens after the JSONObject is built, so a reply that is not valid JSON throws
		// before it is logged here.
		CustomLog.httpI(serviceResponseData);
		int code = mainJsonObject1.getInt("code");
		model.type = code;
		model.message = resultCommonStatus.get(model.type);
		if (model.type == HttpTask.STATUS_SUCCESS) {
			String data = mainJsonObject1.getString("data");
			JSONArray dataJSONArray = new JSONArray(data);
			ArrayList<CinemaArea> cinemaAreas = new ArrayList<CinemaArea>();
			for (int i = 0; i < dataJSONArray.length(); i++) {
				CinemaArea cinemaArea = new CinemaArea();
				// JsonUtil maps each whole area element, including its areaValue list, into a
				// CinemaArea.
				cinemaArea = JsonUtil.parseJson2Object(dataJSONArray.getString(i), CinemaArea.class);
				cinemaAreas.add(cinemaArea);
			}

			// 只保留有影院的地区
			ArrayList<CinemaArea> areas = new ArrayList<CinemaArea>();
			for (int i = 0; i < cinemaAreas.size(); i++) {
				CinemaArea cinemaArea = cinemaAreas.get(i);
				// The null check has to come before size(). For example, A with 3 cinemas, B with
				// an empty list and C with a null areaValue reduce to just A.
				if (cinemaArea.getAreaValue() != null	&& cinemaArea.getAreaValue().size() != 0) {
					areas.add(cinemaArea);
				}
			}
			// Only the filtered list is posted; the unfiltered cinemaAreas list goes no further.
			model.datas.put("cinemaAreas", areas);

		} else {
			// A failure reply must contain "msg", or getString throws and no message is sent.
			String err = mainJsonObject1.getString("msg");
			model.message = err;
		}
		msg.obj = model;
		eventHandler.sendMessage(msg);
		
	}

	@Override
	public void response(int rspType, String rspResult, String serviceResponseData) {
		super.response(rspType, rspResult, serviceResponseData);
	}

}
