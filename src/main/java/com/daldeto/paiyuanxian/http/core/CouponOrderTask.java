/*
 * Queries the user's orders by status, one page at a time, and hands the outcome to a Handler.
 * request builds signed form fields from the caller's map and passes the resulting string as the
 * single argument to execute. parserResult turns the reply into a RequestResult, stores a
 * CouponOrder under "couponOrder" on success, and posts it as message.obj. Both constructors set
 * the same action, actionName and requestType, so choosing between them only decides the loading
 * flag passed to HttpTask.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CouponOrder;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取用户兑票订单列表
 */
public class CouponOrderTask extends HttpTask {
	/**
	 * action is the path appended to the service base URL, while actionName is sent as a form
	 * field that selects the server operation.
	 */
	private String action;
	private String actionName;

	public CouponOrderTask(Context context, Handler eventHandler) {
		super(context, eventHandler);
		action = "mainQuery.do";
		actionName = "queryTongduiOrderByStatus";
		requestType = REQUEST_COUPON_ORDER;
	}

	public CouponOrderTask(Context context, Handler eventHandler, boolean isShowLoading) {
		super(context, eventHandler, isShowLoading);
		action = "mainQuery.do";
		actionName = "queryTongduiOrderByStatus";
		requestType = REQUEST_COUPON_ORDER;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The sign is generated from the value LoginUtils holds under "key" for this context,
		// unlike tasks that send SyridexApp.defaultSign.
		paramMap.put("sign",  SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
		paramMap.put("actionName", actionName); // 接口请求内容
		paramMap.put("userAccount",  getHashMapValue("userAccount"));
		paramMap.put("status",  getHashMapValue("status"));
		// The paging keys are the literal dotted strings "page.pageNo" and "page.pageSize", and
		// each is read from the caller's map under the same name.
		paramMap.put("page.pageNo",  getHashMapValue("page.pageNo"));
		paramMap.put("page.pageSize",  getHashMapValue("page.pageSize"));
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://api.example:8080/service/" + action;
		execute(new String[]{bp});
	}

	@Override
	protected void parserResult(Message message, RequestResult info, String resultStr) throws Exception {
		// getInt("code") throws JSONException when code is missing or not numeric. The exception
		// escapes through throws Exception, so sendMessage is never reached.
		JSONObject mainJsonObject = new JSONObject(resultStr);
		
		info.type = mainJsonObject.getInt("code");
		if (info.type == HttpTask.STATUS_SUCCESS) {
			info.message = resultCommonStatus.get(info.type);
			// The whole reply string is mapped, not a nested object. If the parser returns null,
			// the result is downgraded to STATUS_FAILURE404 with its common message, so a success
			// code with an unusable body reaches the handler as a failure.
			CouponOrder couponOrder = JsonUtil.parseJson2Object(resultStr, CouponOrder.class);
			if(couponOrder != null){
				info.datas.put("couponOrder", couponOrder);
			}else{
				info.type = HttpTask.STATUS_FAILURE404;
				info.message = resultCommonStatus.get(info.type);
			}
		} else {
			// On a non-success code, the server's "msg" becomes the message, and getString throws
			// if "msg" is absent.
			info.message = mainJsonObject.getString("msg");
		}
		
		message.obj = info;
		eventHandler.sendMessage(message);
	}
	
	/**
	 * Only delegates to HttpTask.response, because all reply handling here is in parserResult.
	 */
	@Override
	public void response(int responseCode, String responseMessage, String resultStr) {
		super.response(responseCode, responseMessage, resultStr);
		
	}

}
