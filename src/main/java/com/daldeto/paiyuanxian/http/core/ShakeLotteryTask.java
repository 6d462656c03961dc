/*
 * Submits a shake draw for a user at a given longitude and latitude and returns the draw outcome
 * as a ShakeDraw. request signs with the stored login key. parserResult logs the raw reply; on
 * success it parses the data object, copies two top-level fields into it, and stores it under
 * shakeDraw.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.ShakeDraw;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ShakeLotteryTask extends HttpTask {

	public ShakeLotteryTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_SHAKE_LOTTERY;
	}

	public ShakeLotteryTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		requestType = REQUEST_SHAKE_LOTTERY;
	}

	private String action = "mainQuery.do";
	private String actionName = "doShakeDraw";

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sign", SyridexApp.generateSign(LoginUtils
				.getValueByKey(context, "key")));
		paramMap.put("actionName", actionName);
		paramMap.put("userAccount",
				getHashMapValue("userAccount"));

		paramMap.put("longitude",
				getHashMapValue("longitude"));
		paramMap.put("latitude",
				getHashMapValue("latitude"));

		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://server.example:8080/api/" + action;
		execute(new String[] { bp });
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult,
			String resultValue) throws Exception {
		CustomLog.httpI(resultValue);
		JSONObject mainJsonObject = new JSONObject(resultValue);
		requestResult.type = mainJsonObject.getInt("code");
		// Success requires both a success code and a parsable data object; a null parse downgrades
		// the result to STATUS_FAILURE404 with its table message.
		if (requestResult.type == HttpTask.STATUS_SUCCESS) {
			requestResult.message = resultCommonStatus.get(requestResult.type);
			JSONObject data = mainJsonObject
					.getJSONObject("data");
			
			ShakeDraw shakeDraw = JsonUtil.parseJson2Object(data.toString(),
					ShakeDraw.class);
			if (shakeDraw != null) {
				// letteryFlag and score sit beside data at the top level, not inside it, so they
				// are read from mainJsonObject and set on the bean; getString throws if either is
				// missing.
				String letteryFlag = mainJsonObject.getString("letteryFlag");
				String score = mainJsonObject.getString("score");
				
				shakeDraw.setLetteryFlag(letteryFlag);
				shakeDraw.setScore(score);
				
				requestResult.datas.put("shakeDraw",
						shakeDraw);
			} else {
				requestResult.type = HttpTask.STATUS_FAILURE404;
				requestResult.message = resultCommonStatus
						.get(requestResult.type);
			}

		} else {
			// Any non-success code takes its message from the server's msg rather than the status
			// table.
			requestResult.message = mainJsonObject
					.getString("msg");
		}

		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}

	@Override
	public void response(int RequestValue, String RequestUrl, String ResultValue) {
		super.response(RequestValue, RequestUrl, ResultValue);

	}

}
