/*
 * Downloads the list of areas (cities) from mainQuery.do. request sends only the action name and
 * the shared default sign. parserResult reads the "data" array and maps each element with JsonUtil
 * into a CityKeyInfo, keeping the server's order. The list is posted under "cityKeyInfos", or the
 * server's "msg" is posted on failure.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CityKeyInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: CityTask
 * @Description: 地区列表
 */
public class CityTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName="doAllAreaByStatus";

	public CityTask(Context c, Handler evtHandler) {
		super(c, evtHandler);
		requestType=REQUEST_CITY;
	}

	public CityTask(Context c, Handler evtHandler, boolean isShowLoading) {
		super(c, evtHandler, isShowLoading);
		// As with the other constructor, requestType is REQUEST_CITY whichever loading flag is
		// chosen.
		requestType=REQUEST_CITY;
	}

	@Override
	public void request(HashMap<String, Object> val) {
		super.request(val);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actionName", actionName);
		// No caller values are read, so every request body is identical.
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
			String data=mainJsonObject.getString("data");
			// "data" is read as text and parsed again into a JSONArray; a missing key or non-array
			// text throws before the handler is told anything.
			JSONArray dataJSONArray=new JSONArray(data);
			ArrayList<CityKeyInfo> cityKeyInfos=new ArrayList<CityKeyInfo>();
			for(int i=0;i<dataJSONArray.length();i++)
			{
				CityKeyInfo cityKeyInfo=new CityKeyInfo();
				// Each element is mapped on its own with no filtering; an empty array still posts
				// an empty list under "cityKeyInfos".
				cityKeyInfo=JsonUtil.parseJson2Object(dataJSONArray.getString(i), CityKeyInfo.class);
				cityKeyInfos.add(cityKeyInfo);
			}
			model.datas.put("cityKeyInfos", cityKeyInfos);
		}
		else
		{
			String err=mainJsonObject.getString("msg");
			// On failure, the server's "msg" replaces the common status text taken from
			// resultCommonStatus.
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
