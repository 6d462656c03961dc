/*
 * Requests details of a single offline activity by activityId and parses them into a HuoDongInfo
 * for the caller's Handler. request builds the body with the default sign and starts the task;
 * parserResult turns the server reply into a RequestResult with the info under "huoDongInfo" or
 * the server's error text.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.HuoDongInfo;
import com.daldeto.paiyuanxian.bean.HuoDongTagPic;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动详情接口 (获取线下活动列表详细信息接口)
 */
public class HuoDongDetailTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doActivityDetails";

	public HuoDongDetailTask(Context context, Handler handler) {
		super(context, handler);
		this.requestType = REQUEST_HUODONG_DETAIL;
	}

	public HuoDongDetailTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		this.requestType = REQUEST_HUODONG_DETAIL;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName",actionName);
		// An absent activityId is sent as an empty string, not omitted.
		paramMap.put("activityId", getHashMapValue("activityId"));
		paramMap.put("sign", SyridexApp.defaultSign);
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://cinema-api.example:8080/service/"+action;
		execute(bp);
	}

	@Override
	protected void parserResult(Message message,
			RequestResult requestResult,String result) throws Exception {
		JSONObject mainJsonObject=new JSONObject(result);
		int code=mainJsonObject.getInt("code");
		requestResult.type=code;
		// Default text for the server code; overwritten by the server's msg when the code is not
		// 200.
		requestResult.message=resultCommonStatus.get(requestResult.type);
		if(requestResult.type==HttpTask.STATUS_SUCCESS){
			JSONObject dataJsonObject=mainJsonObject.getJSONObject("data");
			HuoDongInfo huoDongInfo=new HuoDongInfo();
			// getString throws if a field is missing, which response turns into an ERROR result.
			huoDongInfo.setId(dataJsonObject.getString("id"));
			huoDongInfo.setSummary(dataJsonObject.getString("summary"));
			huoDongInfo.setStartDate(dataJsonObject.getString("startDate"));
			huoDongInfo.setStatus(dataJsonObject.getString("status"));
			huoDongInfo.setDescription(dataJsonObject.getString("description"));
			huoDongInfo.setName(dataJsonObject.getString("name"));
			huoDongInfo.setImageLink(dataJsonObject.getString("imageLink"));
			huoDongInfo.setEndDate(dataJsonObject.getString("endDate"));
			//标签图片数组
			ArrayList<HuoDongTagPic> tagArray=new ArrayList<HuoDongTagPic>();
			// Each array element is a plain string wrapped as one HuoDongTagPic url; for example
			// ["a.png","b.png"] yields two entries, and an empty array yields an empty list.
			JSONArray tagArrayJsonArray=dataJsonObject.getJSONArray("tagArray");
			for (int i = 0; i < tagArrayJsonArray.length(); i++) {
				HuoDongTagPic huoDongTagPic=new HuoDongTagPic();
				huoDongTagPic.setUrl(tagArrayJsonArray.getString(i));
				tagArray.add(huoDongTagPic);
			}
			huoDongInfo.setTagArray(tagArray);
			requestResult.datas.put("huoDongInfo", huoDongInfo);
		}else {
			String msg=mainJsonObject.getString("msg");
			requestResult.message=msg;
		}
		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}

	@Override
	public void response(int responseCode, String responseMessage,
			String resultStr) {
		super.response(responseCode, responseMessage,resultStr);
	}
	

}
