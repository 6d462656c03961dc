/*
 * Posts a user's comment on a film. request copies userAccount, movieId, content and currentDate
 * from the request map and signs the form with a sign generated from the stored login key.
 * parserResult reads the JSON reply; on success it stores scoreFlag and a ScoreData under their
 * keys and uses the server's msg, and on any other code it keeps only msg. The filled
 * RequestResult is then sent to the handler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.ScoreData;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class WriteCommentTask extends HttpTask {
	
	private String action = "mainQuery.do";
	
	private String actionName = "doAddFlimNewsRemark";
	
	

	public WriteCommentTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_WRITE_COMMENT;
	}
	
	
	
	public WriteCommentTask(Context context, Handler handler, boolean flag) {
		super(context, handler, flag);
		requestType = REQUEST_WRITE_COMMENT;
	}



	/**
	 * @param object:String userAccount,String movieId,String content,String currentDate
	 */
	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName", actionName);
		paramMap.put("userAccount", getHashMapValue("userAccount"));
		paramMap.put("movieId", getHashMapValue("movieId"));
		paramMap.put("content", getHashMapValue("content"));
		paramMap.put("currentDate", getHashMapValue("currentDate"));
		// Unlike the other requests here, the sign depends on a value read from login storage
		// through the context, so it changes with the stored key.
		paramMap.put("sign", SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://app.service.example:8080/paiyuanxian/" + action;
		execute(bp);
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult, String resultStr) throws Exception {
		JSONObject mainJsonObject = new JSONObject(resultStr);
		CustomLog.httpI(resultStr);
		int result = mainJsonObject.getInt("code");
		requestResult.type = result;
		requestResult.message = resultCommonStatus.get(requestResult.type);
		if (requestResult.type == HttpTask.STATUS_SUCCESS) {
			String msg = mainJsonObject.getString("msg");
			// scoreFlag is required on success: getString throws if it is missing, which ends
			// parsing before any message is sent.
			String scoreFlag = mainJsonObject.getString("scoreFlag");
			ScoreData scoreData = new ScoreData();
			// data is optional; without it an empty ScoreData is still stored, so callers always
			// find a scoreData entry after a success.
			if(mainJsonObject.has("data")){
				scoreData = JsonUtil.parseJson2Object(mainJsonObject.getString("data"), ScoreData.class);
			}
			requestResult.datas.put("scoreFlag", scoreFlag);
			requestResult.datas.put("scoreData", scoreData);
			requestResult.message = msg;
		} else {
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
