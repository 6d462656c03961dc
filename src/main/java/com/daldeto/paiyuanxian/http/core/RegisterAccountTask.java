/*
 * Builds and sends a user registration request, by email or by phone, then turns the JSON reply
 * into a RequestResult for the caller's handler. request collects the caller's fields into a
 * parameter map and hashes the password before it is sent. parserResult reads the returned code
 * and parses the data object into a RegisterResultInfo; on success it also saves the password
 * locally. Every constructor sets requestType to the registration request.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.RegisterResultInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.Md5Util;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterAccountTask extends HttpTask {

	/**
	 * These are the values a caller passes under registerType; any other value sends neither
	 * credentials nor a type.
	 */
	public static final String REGISTER_TYPE_EMAIL="1";			//邮箱注册
	public static final String REGISTER_TYPE_PHONE="2";			//手机注册


	public RegisterAccountTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_REGISTER_ACCOUNT;
	}

	public RegisterAccountTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		requestType = REQUEST_REGISTER_ACCOUNT;
	}

	private String action="mainQuery.do";
	private String actionName="doUserRegister";


	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sign", SyridexApp.getSign());
		paramMap.put("actionName", actionName);
		// Only the two known types add fields; for anything else, including a missing value, the
		// map holds just sign and actionName.
		String registerType=getHashMapValue("registerType");
		if(REGISTER_TYPE_EMAIL.equals(registerType)){
			paramMap.put("registerType", REGISTER_TYPE_EMAIL);
			paramMap.put("email", getHashMapValue("email"));
			
			// The password is sent as its UTF-8 MD5 digest, never as entered.
			paramMap.put("password", Md5Util.getMD5ByUtf8(getHashMapValue("password")));
		}else if(REGISTER_TYPE_PHONE.equals(registerType)){
			paramMap.put("registerType", REGISTER_TYPE_PHONE);
			paramMap.put("phone", getHashMapValue("phone"));
			paramMap.put("smsCode", getHashMapValue("smsCode"));

			paramMap.put("password", Md5Util.getMD5ByUtf8(getHashMapValue("password")));
		}
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://server.example:8080/api/"+action;
		execute(new String[] { bp });
	}

	@Override
	public void response(int RequestValue, String RequestUrl, String ResultValue) {
		super.response(RequestValue, RequestUrl, ResultValue);
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult,
			String resultValue) throws Exception {
		JSONObject mainJsonObject=new JSONObject(resultValue);
		requestResult.type = mainJsonObject.getInt("code");
		// A success code still fails if data cannot be parsed into a RegisterResultInfo; the type
		// is then rewritten to STATUS_FAILURE404 and given that code's table message.
		if (requestResult.type == HttpTask.STATUS_SUCCESS) {
			requestResult.message = resultCommonStatus.get(requestResult.type);
			JSONObject data=mainJsonObject.getJSONObject("data");

			RegisterResultInfo registerResultInfo=JsonUtil.parseJson2Object(data.toString(), RegisterResultInfo.class);

			if(registerResultInfo != null){
				requestResult.datas.put("registerResultInfo", registerResultInfo);

				//保存密码
				LoginUtils.setValueByKey(context, "r_password", getHashMapValue("password"));
				
				// Two copies are kept: r_password holds the value as entered, and password holds
				// the same MD5 digest that was sent.
				LoginUtils.setValueByKey(context, "password", Md5Util.getMD5ByUtf8(getHashMapValue("password")));
			}else{
				requestResult.type=HttpTask.STATUS_FAILURE404;
				requestResult.message = resultCommonStatus.get(requestResult.type);
			}

		}else{
			requestResult.message = mainJsonObject.getString("msg");	
		}

		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}
}
