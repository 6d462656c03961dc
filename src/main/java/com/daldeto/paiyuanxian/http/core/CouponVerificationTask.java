/*
 * Asks the server whether a coupon code is valid for a given show and account, and reports the
 * outcome through the Handler. request sends signed userAccount, showId and couponCode fields.
 * parserResult logs the raw reply and keeps the server's code and msg. On any non-success code it
 * also attaches the rejected-coupons string when the reply carries one. No bean is parsed, so a
 * success result carries only the code and the message.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 兑票验证
 */
public class CouponVerificationTask extends HttpTask {
	private String action;
	private String actionName;

	public CouponVerificationTask(Context context, Handler eventHandler) {
		super(context, eventHandler);
		action = "mainQuery.do";
		actionName = "doExistsValidCoupon";
		requestType = REQUEST_COUPON_VERIFICATION;
	}

	public CouponVerificationTask(Context context, Handler eventHandler, boolean isShowLoading) {
		super(context, eventHandler, isShowLoading);
		action = "mainQuery.do";
		actionName = "doExistsValidCoupon";
		requestType = REQUEST_COUPON_VERIFICATION;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sign", SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
		paramMap.put("actionName", actionName); // 接口请求内容
		paramMap.put("userAccount", getHashMapValue("userAccount"));
		paramMap.put("showId", getHashMapValue("showId"));
		paramMap.put("couponCode", getHashMapValue("couponCode"));

		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://api.example:8080/service/" + action;
		execute(new String[] { bp });
	}

	@Override
	protected void parserResult(Message message, RequestResult info, String resultStr) throws Exception {
		// The raw reply is logged before JSON parsing, so even a malformed reply shows up in the
		// log before the JSONObject constructor throws.
		CustomLog.httpI(resultStr);
		JSONObject mainJsonObject = new JSONObject(resultStr);
		info.type = mainJsonObject.getInt("code");

		// errorCoupons is examined only when validation fails. has() guards the lookup, so a
		// failure reply without that key still completes. The value is stored as the raw string
		// and is not split.
		if (info.type != HttpTask.STATUS_SUCCESS) {
			// 校验失败时，取出未通过校验的优惠券号码
			if (mainJsonObject.has("errorCoupons")) {
				String errorCoupons = mainJsonObject.getString("errorCoupons");
				info.datas.put("errorCoupons", errorCoupons);
			}
		}
		// The message always comes from the server's "msg", on success as well as failure. A reply
		// without "msg" throws here, and no message is posted.
		info.message = mainJsonObject.getString("msg");

		message.obj = info;
		eventHandler.sendMessage(message);
	}

	@Override
	public void response(int responseCode, String responseMessage, String resultStr) {
		super.response(responseCode, responseMessage, resultStr);

	}

}
