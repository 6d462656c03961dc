package com.syridex.balinanalyse.core;

import android.content.Context;
import android.os.Message;

import com.syridex.balinanalyse.log.CustomLog;
import com.syridex.balinanalyse.log.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

class UserBehaviorTask extends HttpTask {

	private ArrayList<Behavior> behaviors = new ArrayList<Behavior>();
	/** Set once the server has taken the rows (code 200). */
	private boolean uploaded = false;
	public UserBehaviorTask(Context context) {
		super(context);
		requestType = REQUEST_BEHAVIOR;
	}

	/**
	 * Stored rows are deleted before the upload. response reinserts them unless the server answered
	 * 200: for any other code, including the fixed code 101 used on network failure, and for a
	 * failure no parser reads (102, a reply that is no JSON or lacks its msg).
	 */
	public void requestBehaviors(ArrayList<Behavior> behaviors) {
		this.behaviors = behaviors;
		String behaviorsJson = getBehaviors(behaviors);
		for(int i=0;i<behaviors.size();i++){
			BehaviorProvider.delete(context, behaviors.get(i));
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("behavior",behaviorsJson);
		param.put("caller", Global.CHANNEL);
		param.put("devices", Global.getDeviceJson());
		// All three values must be Strings for mapParamToValuePair.
		nameValuePairs = mapParamToValuePair(param);
		requestUrl = "http://analytics.vendor.example:8080/services/postUserBehavior.do";
		requestMethod = HttpTask.RequestMethod.POST;
		if(Log.isDebug){
			for(int i =0;i<nameValuePairs.size();i++){
				CustomLog.httpI(nameValuePairs.get(i).getName()+":"+nameValuePairs.get(i).getValue());
			}
		}
		// This blocks the caller until the upload and its parsing finish.
		super.doInBackground();
	}

	private String getBehaviors(ArrayList<Behavior> behaviors) {
		// Joins the stored JSON strings into an array. Three items give "[a,b,c]" and no items
		// give "[]".
		String result = "[";
		for(int i=0;i<behaviors.size();i++){
			result+=behaviors.get(i).getBehavior();
			if(i<behaviors.size()-1)
				result+=",";
		}
		 return result+"]";
	}

	@Override
	public void request(HashMap<String, Object> requestParam) {
		super.request(requestParam);
	}

	@Override
	protected void parserResult(Message msg, RequestResult result, String json)
			throws Exception {
		CustomLog.httpI("success-----"+json);
			JSONObject jo = new JSONObject(json);
			int code = jo.getInt("code");
			result.type = code;
			result.message = resultCommonStatus.get(result.type);
			// On code 200 the message stays the default text "成功".
			if (result.type == STATUS_SUCCESS) {
				uploaded = true;
			} else {
				String failureMsg = jo.getString("msg");
				result.message = failureMsg;
			}
	}

	@Override
	public void response(int type, String msg, String json) {
		super.response(type, msg, json);
		// 上传失败或未能解析结果时，将行为重新存回本地
		if (!uploaded) {
			for(int i=0;i<behaviors.size();i++){
				BehaviorProvider.insert(context, behaviors.get(i));
			}
		}
	}

}
