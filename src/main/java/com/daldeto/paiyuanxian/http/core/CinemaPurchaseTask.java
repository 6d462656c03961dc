/*
 * Gets the group-buy offers for one cinema, identified by the "cinemaId" entry of the request map.
 * On success, Gson decodes the whole "data" array into CinemaPurchaseInfo objects. These are
 * wrapped in a single CinemaPurchaseKey group titled "团购" and posted as a list under
 * "cinemaPurchaseKeys". On failure, the server's "msg" replaces the common status text. Either way
 * the RequestResult goes to the event handler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CinemaPurchaseInfo;
import com.daldeto.paiyuanxian.bean.CinemaPurchaseKey;
import com.daldeto.paiyuanxian.util.PackageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @ClassName CinemaPurchaseTask.java
 * @Description 根据影院的 id 号获取当前影院的团购信息
 */
public class CinemaPurchaseTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doAllCinemaBuy";

	public CinemaPurchaseTask(Context c, Handler evtHandler) {
		super(c, evtHandler);
		requestType=REQUEST_CINEMA_PURCHASE;
	}

	public CinemaPurchaseTask(Context c, Handler evtHandler, boolean isShowLoading) {
		super(c, evtHandler, isShowLoading);
		requestType=REQUEST_CINEMA_PURCHASE;
	}

	@Override
	public void request(HashMap<String, Object> val) {
		super.request(val);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actionName", actionName);
		// cinemaId is the only caller value sent; the rest of the body is fixed.
		map.put("cinemaId", getHashMapValue("cinemaId"));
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
			ArrayList<CinemaPurchaseKey> cinemaPurchaseKeys=new ArrayList<CinemaPurchaseKey>();
			ArrayList<CinemaPurchaseInfo> cinemaPurchaseInfos=new ArrayList<CinemaPurchaseInfo>();
			// The TypeToken gives Gson the generic list type, so the whole array is decoded in one
			// step.
			cinemaPurchaseInfos=new Gson().fromJson(mainJsonObject.getString("data"), new TypeToken<ArrayList<CinemaPurchaseInfo>>(){}.getType());
			CinemaPurchaseKey cinemaPurchaseKey=new CinemaPurchaseKey();
			// All offers go into one group, so the list always has exactly one key: 4 offers give
			// one key holding 4 values, and 0 offers still give one key with an empty list.
			cinemaPurchaseKey.setTitle("团购");
			cinemaPurchaseKey.setValues(cinemaPurchaseInfos);
			cinemaPurchaseKeys.add(cinemaPurchaseKey);
			model.datas.put("cinemaPurchaseKeys", cinemaPurchaseKeys);
		}
		else
		{
			// A failure reply without "msg" makes getString throw, and the handler then receives
			// nothing.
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
