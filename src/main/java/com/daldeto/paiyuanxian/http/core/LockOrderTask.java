/*
 * Locks seats for a show before payment and returns the created order as a SeatOrderInfo. Unlike
 * the query tasks, the sign is derived from the "key" value stored by LoginUtils, so a login must
 * have stored that key first. parserResult puts the order under "orderInfo" or reports the
 * failure, then sends the result.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 普通锁座接口
 */
public class LockOrderTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doLockSeat";

	public LockOrderTask(Context context, Handler handler) {
		super(context, handler);
		this.requestType = REQUEST_LOCK_ORDER;
	}

	public LockOrderTask(Context context, Handler handler, boolean isShowLoading) {
		super(context, handler, isShowLoading);
		this.requestType = REQUEST_LOCK_ORDER;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Sign is computed per request from the stored key rather than using the shared default
		// sign.
		paramMap.put("sign", SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
		paramMap.put("actionName", actionName);
		paramMap.put("userAccount", getHashMapValue("userAccount"));
		paramMap.put("showId", getHashMapValue("showId"));
		paramMap.put("mobile", getHashMapValue("mobile"));
		paramMap.put("seatId", getHashMapValue("seatId"));
		// Key spelled as the server expects; all seat and price values are sent as text, "" when
		// absent.
		paramMap.put("signlePrice", getHashMapValue("signlePrice"));
		paramMap.put("seatNum", getHashMapValue("seatNum"));
		paramMap.put("amount", getHashMapValue("amount"));
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://cinema-api.example:8080/service/" + action;
		execute(bp);
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult,
			String result) throws Exception {

		JSONObject mainJsonObject = new JSONObject(result);
		requestResult.type = mainJsonObject.getInt("code");
		if(requestResult.type == HttpTask.STATUS_SUCCESS){
			// The default status text is set only on this branch; other codes take the server's
			// msg instead.
			requestResult.message = resultCommonStatus.get(requestResult.type);
			JSONObject data = mainJsonObject.getJSONObject("data");
			SeatOrderInfo orderInfo = JsonUtil.parseJson2Object(data.toString(), SeatOrderInfo.class);
			// A data object that cannot be mapped is reported as 404 with that code's table text,
			// so the Handler never receives a success without an order.
			if(orderInfo != null){
				requestResult.datas.put("orderInfo", orderInfo);
			}else{
				requestResult.type = HttpTask.STATUS_FAILURE404;
				requestResult.message = resultCommonStatus.get(requestResult.type);
			}
		}else{
			requestResult.message = mainJsonObject.getString("msg");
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
