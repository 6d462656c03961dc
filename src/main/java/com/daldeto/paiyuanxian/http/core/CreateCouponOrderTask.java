/*
 * Creates an order for a ticket number and returns the payment info the server issues for it.
 * request sends signed userAccount, cinemaId, ticketNo, mobile and count fields. parserResult logs
 * the reply and, on success, maps the nested "orderInfo" object into a CouponOrderPayInfo stored
 * under "couponOrderPayInfo". A failure code carries the server's msg. In every completed case the
 * RequestResult is posted to the Handler as message.obj.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CouponOrderPayInfo;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 创建兑票订单
 */
public class CreateCouponOrderTask extends HttpTask {
	private String action;
	private String actionName;

	public CreateCouponOrderTask(Context context, Handler eventHandler) {
		super(context, eventHandler);
		action = "mainQuery.do";
		actionName = "createTongduiOrder"; //ticketNo电影票号 mobile手机号
		requestType = REQUEST_CREATE_COUPON_ORDER;
	}

	public CreateCouponOrderTask(Context context, Handler eventHandler, boolean isShowLoading) {
		super(context, eventHandler, isShowLoading);
		action = "mainQuery.do";
		actionName = "createTongduiOrder";
		requestType = REQUEST_CREATE_COUPON_ORDER;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sign",  SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
		paramMap.put("actionName", actionName); // 接口请求内容
		paramMap.put("userAccount", getHashMapValue("userAccount"));
		paramMap.put("cinemaId",  getHashMapValue("cinemaId"));
		paramMap.put("ticketNo",  getHashMapValue("ticketNo"));
		paramMap.put("mobile",  getHashMapValue("mobile"));
		// count is read as a string like every other field, because paramMap only holds strings
		// for mapParamToString.
		paramMap.put("count",  getHashMapValue("count"));
		
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://api.example:8080/service/" + action;
		execute(new String[]{bp});
	}

	@Override
	protected void parserResult(Message message, RequestResult info, String resultStr) throws Exception {
		// Parsing happens before the log call, so a reply that is not valid JSON throws before it
		// is logged.
		JSONObject mainJsonObject = new JSONObject(resultStr);
		CustomLog.httpI(resultStr);
		int result = mainJsonObject.getInt("code");
		info.type = result;
		// The common message is set first for every code. The failure branch then overwrites it
		// with msg, and the null-parse branch with the STATUS_FAILURE404 text.
		info.message = resultCommonStatus.get(info.type);
		if (info.type == HttpTask.STATUS_SUCCESS) {
			// getJSONObject throws when orderInfo is missing or not an object, even under a
			// success code, so such a reply raises an exception instead of being downgraded to
			// STATUS_FAILURE404. Only data.toString() is passed on, so CouponOrderPayInfo is
			// filled from orderInfo's keys, not from the top level.
			JSONObject data = mainJsonObject.getJSONObject("orderInfo");
			CouponOrderPayInfo couponOrderPayInfo = JsonUtil.parseJson2Object(data.toString(),
					CouponOrderPayInfo.class);
			if(couponOrderPayInfo != null){
				info.datas.put("couponOrderPayInfo", couponOrderPayInfo);
			}else{
				info.type = HttpTask.STATUS_FAILURE404;
				info.message = resultCommonStatus.get(info.type);
			}
		} else {
			String msg = mainJsonObject.getString("msg");
			info.message = msg;
		}
		message.obj = info;
		eventHandler.sendMessage(message);
	}

	@Override
	public void response(int responseCode, String responseMessage, String resultStr) {
		super.response(responseCode, responseMessage, resultStr);
	}

}
