/*
 * Loads the user's address record and hands it to the Handler. request sends only the signed
 * userAccount field. parserResult reads code: on success it maps the nested "data" object to an
 * AddressInfo stored under "addressInfo", and otherwise it copies msg. A success code whose data
 * the parser cannot turn into an object is downgraded to STATUS_FAILURE404.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.AddressInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取用户收货地址
 */
public class GetAccountAddressTask extends HttpTask {
	private String action;
	private String actionName;

	public GetAccountAddressTask(Context context, Handler eventHandler) {
		super(context, eventHandler);
		action = "mainQuery.do";
		actionName = "doFindReceAddress";
		requestType = REQUEST_GET_ACCOUNT_ADDRESS;
	}

	public GetAccountAddressTask(Context context, Handler eventHandler, boolean isShowLoading) {
		super(context, eventHandler, isShowLoading);
		action = "mainQuery.do";
		actionName = "doFindReceAddress";
		requestType = REQUEST_GET_ACCOUNT_ADDRESS;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Only sign, actionName and userAccount are sent, so any other keys in the caller's map do
		// not reach the server.
		paramMap.put("sign",  SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
		paramMap.put("actionName", actionName); // 接口请求内容
		paramMap.put("userAccount",  getHashMapValue("userAccount"));
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://api.example:8080/service/" + action;
		execute(new String[]{bp});
	}

	@Override
	protected void parserResult(Message message, RequestResult info, String resultStr) throws Exception {
		JSONObject mainJsonObject = new JSONObject(resultStr);
		
		info.type = mainJsonObject.getInt("code");
		if (info.type == HttpTask.STATUS_SUCCESS) {
			info.message = resultCommonStatus.get(info.type);
			// data must be a JSON object. A missing or non-object data under a success code throws
			// JSONException out of parserResult instead of reaching the STATUS_FAILURE404 branch.
			JSONObject data = mainJsonObject.getJSONObject("data");
			// data is passed to JsonUtil as its JSON text. A null result from the parser is the
			// only case downgraded to STATUS_FAILURE404.
			AddressInfo addressInfo = JsonUtil.parseJson2Object(data.toString(), AddressInfo.class);
			if(addressInfo != null){
				info.datas.put("addressInfo", addressInfo);
			}else{
				info.type = HttpTask.STATUS_FAILURE404;
				info.message = resultCommonStatus.get(info.type);
			}
		} else {
			// A non-success reply must carry "msg", because getString throws otherwise.
			info.message = mainJsonObject.getString("msg");
		}
		
		message.obj = info;
		eventHandler.sendMessage(message);
	}
	
	@Override
	public void response(int responseCode, String responseMessage, String resultStr) {
		super.response(responseCode, responseMessage, resultStr);
		
	}
}
