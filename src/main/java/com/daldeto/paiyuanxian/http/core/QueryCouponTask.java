/*
 * Loads two lists for one cinema: commTicketList entries become CouponScheduleInfo, and buyList
 * entries become PurchaseInfo. request sends only the caller's cinemaId with the action name and
 * the default signature. parserResult parses and logs the reply and checks the code. On success it
 * builds each list only if its array is present, then stores both, so both keys always exist in a
 * successful result. Failures carry the server's msg, and the RequestResult is always posted
 * through eventHandler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CouponScheduleInfo;
import com.daldeto.paiyuanxian.bean.PurchaseInfo;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryCouponTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "queryAllTicket";

	public QueryCouponTask(Context context,
			Handler uiHandler) {
		super(context, uiHandler);
		this.requestType = REQUEST_QUERY_COUPON;
	}
	public QueryCouponTask(Context context,
			Handler uiHandler, boolean showLoading) {
		super(context, uiHandler, showLoading);
		this.requestType = REQUEST_QUERY_COUPON;
		
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName", actionName);
		// cinemaId is the only value read from the caller's map.
		paramMap.put("cinemaId", getHashMapValue("cinemaId"));
		paramMap.put("sign", SyridexApp.defaultSign);
		
		String bp = PackageUtil.mapParamToString(paramMap);
		this.requestUrl = "http://movieapi.example:8080/service/" + this.action;
		this.execute(bp);
	}

	@Override
	protected void parserResult(Message message,
			RequestResult requestResult, String result) throws Exception {
		JSONObject mainJsonObject = new JSONObject(result);
		// Logged after parsing, so a reply that is not valid JSON throws above and is not logged.
		CustomLog.httpI(result);
		int code = mainJsonObject.getInt("code");
		requestResult.type = code;
		requestResult.message = resultCommonStatus
				.get(requestResult.type);
		if (requestResult.type == HttpTask.STATUS_SUCCESS) {
			ArrayList<CouponScheduleInfo> couponScheduleInfos = new ArrayList<CouponScheduleInfo>();
			// The has check lets a reply omit commTicketList and still succeed with an empty list.
			// A present but non-array value still throws when parsed.
			if(mainJsonObject.has("commTicketList")){
				JSONArray dataJSONArray = new JSONArray(mainJsonObject.getString("commTicketList"));
				for (int i = 0; i < dataJSONArray.length(); i++) {
					CouponScheduleInfo couponScheduleInfo = new CouponScheduleInfo();
					couponScheduleInfo = JsonUtil.parseJson2Object(dataJSONArray.getString(i), CouponScheduleInfo.class);
					couponScheduleInfos.add(couponScheduleInfo);
				}
			}
			ArrayList<PurchaseInfo> purchaseInfos = new ArrayList<PurchaseInfo>();
			// buyList is handled independently of commTicketList, so either can be missing without
			// affecting the other.
			if(mainJsonObject.has("buyList")){
				JSONArray dataJSONArray = new JSONArray(mainJsonObject.getString("buyList"));
				for (int i = 0; i < dataJSONArray.length(); i++) {
					PurchaseInfo purchaseInfo = new PurchaseInfo();
					purchaseInfo = JsonUtil.parseJson2Object(dataJSONArray.getString(i), PurchaseInfo.class);
					purchaseInfos.add(purchaseInfo);
				}
			}
			// Both keys are set on every success, possibly with empty lists, so consumers can read
			// them without null checks on absence.
			requestResult.datas.put("couponScheduleInfos", couponScheduleInfos);
			requestResult.datas.put("purchaseInfos", purchaseInfos);
		} else {

			String msg = mainJsonObject.getString("msg");
			requestResult.message = msg;
		}
		message.obj = requestResult;
		this.eventHandler.sendMessage(message);
	}

	@Override
	public void response(int code, String status, String content) {
		super.response(code, status, content);
	}

}
