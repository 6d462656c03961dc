/*
 * Reports a scanned tag code with the user's position and returns the tag details and score data
 * to the handler. request sends the default app sign and platform with the scan fields. On
 * success, parserResult parses the whole reply, not a nested object, into TagInfo and also stores
 * its score data separately.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.TagInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class TagHandleTask extends HttpTask {

	public TagHandleTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_TAG_HANDLE;
	}

	public TagHandleTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		requestType = REQUEST_TAG_HANDLE;
	}

	private String action = "mainQuery.do";
	private String actionName = "doTagScan";


	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName", actionName);

		paramMap.put("userAccount", getHashMapValue("userAccount"));
		paramMap.put("tagCode", getHashMapValue("tagCode"));
		paramMap.put("longitude", getHashMapValue("longitude"));
		paramMap.put("latitude", getHashMapValue("latitude"));
		paramMap.put("platform", Global.global_platform);
		// Unlike the account tasks, this call uses the app's default sign, not one generated from
		// a stored login key.
		paramMap.put("sign", SyridexApp.defaultSign);

		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://server.example:8080/api/" + action;
		execute(new String[] { bp });

	}

	@Override
	public void response(int RequestValue, String RequestUrl, String ResultValue) {
		super.response(RequestValue, RequestUrl, ResultValue);
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult, String resultValue)
			throws Exception {
		JSONObject mainJsonObject=new JSONObject(resultValue);
		requestResult.type = mainJsonObject.getInt("code");
		requestResult.message = resultCommonStatus.get(requestResult.type);
		if(requestResult.type==HttpTask.STATUS_SUCCESS){
			TagInfo tagInfo=new TagInfo();
			// The entire reply, code and msg included, is mapped onto TagInfo, so its fields must
			// match top-level keys of the response.
			tagInfo=JsonUtil.parseJson2Object(resultValue, TagInfo.class);
			requestResult.datas.put("tagInfo", tagInfo);
			// scoreData is also stored under its own key, so a handler can read it without
			// unpacking tagInfo.
			requestResult.datas.put("scoreData", tagInfo.getScoreData());
		}else{
			requestResult.message = mainJsonObject.getString("msg");	
		}
		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}

}
