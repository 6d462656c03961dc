/*
 * Logs a user in and, on success, keeps the account and password in LoginUtils storage. The
 * password is MD5-hashed with Md5Util before it is sent. parserResult maps data to a
 * LoginResultInfo under "loginResultInfo", or downgrades to 404 when that mapping yields null, and
 * always sends the result to the caller's Handler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.LoginResultInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.Md5Util;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录接口
 */
public class LoginTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doUserLogin";

	public LoginTask(Context context, Handler handler) {
		super(context, handler);
		this.requestType = REQUEST_LOGIN_ACCOUNT;
	}

	public LoginTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		this.requestType = REQUEST_LOGIN_ACCOUNT;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Uses SyridexApp.getSign() here, not the default sign used by query tasks.
		paramMap.put("sign",SyridexApp.getSign());
		paramMap.put("actionName",actionName);
		paramMap.put("account", getHashMapValue("account"));
		// Only the hash is sent; the same hash is what parserResult stores under "password".
		paramMap.put("password",Md5Util.getMD5ByUtf8(getHashMapValue("password")));
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://cinema-api.example:8080/service/"+action;
		execute(bp);
	}

	@Override
	protected void parserResult(Message message,
			RequestResult requestResult,String result) throws Exception {
		JSONObject mainJsonObject=new JSONObject(result);
		requestResult.type=mainJsonObject.getInt("code");
		if(requestResult.type==HttpTask.STATUS_SUCCESS){
			requestResult.message=resultCommonStatus.get(requestResult.type);
			JSONObject data = mainJsonObject.getJSONObject("data");
			LoginResultInfo loginResultInfo = JsonUtil.parseJson2Object(data.toString(), LoginResultInfo.class);
			// Credentials are stored only when the login data actually mapped, so a 200 reply with
			// unusable data leaves stored values unchanged.
			if(loginResultInfo!=null){
				requestResult.datas.put("loginResultInfo", loginResultInfo);
				//登录成功之后对用户信息进行存储
				//存用户名
				LoginUtils.setValueByKey(context, "accountId", getHashMapValue("account"));
				//密码
				LoginUtils.setValueByKey(context, "r_password", getHashMapValue("password"));
				//密文密码
				LoginUtils.setValueByKey(context, "password", Md5Util.getMD5ByUtf8(getHashMapValue("password")));
			}else{
				requestResult.type=HttpTask.STATUS_FAILURE404;
				requestResult.message=resultCommonStatus.get(requestResult.type);
			}
			
		}else {
			requestResult.message=mainJsonObject.getString("msg");
		}
		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}

	@Override
	public void response(int responseCode, String responseMessage,
			String resultStr) {
		super.response(responseCode, responseMessage,resultStr);
	}
	

}
