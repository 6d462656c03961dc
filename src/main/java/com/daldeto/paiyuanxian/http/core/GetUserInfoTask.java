/*
 * Loads the full profile of one account and splits it into two beans. parserResult copies named
 * fields from data.baseInfo into a BaseUserInfo and from data.extendInfo into an ExtendInfo,
 * reading each key through JsonUtil.getJsonString, so only the listed keys are taken. Both beans
 * reach the handler as baseUserInfo and extendUserInfo. Failure codes carry only the server's msg.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.BaseUserInfo;
import com.daldeto.paiyuanxian.bean.ExtendInfo;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetUserInfoTask extends HttpTask
{

	private String action = "mainQuery.do";
	private String actionName = "doUserAllInfo";

	public GetUserInfoTask(Context context, Handler eventHandler)
	{
		super(context, eventHandler);
		this.requestType = REQUEST_GET_USERINFO;
	}

	public GetUserInfoTask(Context context, Handler eventHandler,
			boolean showProgress)
	{
		super(context, eventHandler, showProgress);
		this.requestType = REQUEST_GET_USERINFO;
	}

	@Override
	public void request(HashMap<String, Object> object)
	{
		super.request(object);

		String bp = "";
		HashMap<String, String> map = new HashMap<String, String>();
		// The sign comes from the key saved at login and is paired with the userAccount the caller
		// supplies.
		String sign = SyridexApp.generateSign(LoginUtils.getValueByKey(context,
				"key"));


		map.put("sign", sign);
		map.put("actionName", actionName);
		map.put("userAccount", getHashMapValue("userAccount"));


		bp = PackageUtil.mapParamToString(map);

		requestUrl = "http://ticket-server.example:8080/app/" + action;

		// The encoded parameters are the single argument to execute; the reply returns through
		// parserResult.
		execute(new String[]
		{ bp });
	}

	@Override
	protected void parserResult(Message msgObj, RequestResult requestResult,
			String resultStr) throws Exception
	{
		// The raw reply is logged before it is parsed, so replies that fail to parse are recorded
		// too.
		CustomLog.httpI(resultStr);
		JSONObject mainObject = new JSONObject(resultStr);
		requestResult.type = mainObject.getInt("code");

		if (requestResult.type == HttpTask.STATUS_SUCCESS)
		{
			requestResult.message = resultCommonStatus.get(requestResult.type);

			JSONObject dataObject = mainObject.getJSONObject("data");

			// getJSONObject throws JSONException when baseInfo, or extendInfo below, is absent. A
			// success reply lacking either section therefore never reaches sendMessage.
			JSONObject baseInfo = dataObject.getJSONObject("baseInfo");

			BaseUserInfo baseUserInfo = new BaseUserInfo();

			baseUserInfo.setUid(JsonUtil.getJsonString(baseInfo, "uid"));
			baseUserInfo.setShanNumber(JsonUtil.getJsonString(baseInfo, "shanNumber"));
			baseUserInfo.setPhone(JsonUtil.getJsonString(baseInfo, "phone"));
			baseUserInfo.setEmail(JsonUtil.getJsonString(baseInfo, "email"));
			baseUserInfo.setName(JsonUtil.getJsonString(baseInfo, "name"));
			baseUserInfo.setNickname(JsonUtil.getJsonString(baseInfo, "nickname"));
			baseUserInfo.setScore(JsonUtil.getJsonString(baseInfo, "score"));
			baseUserInfo.setCreateFrom(JsonUtil.getJsonString(baseInfo, "createFrom"));


			JSONObject extendInfo = dataObject.getJSONObject("extendInfo");
			ExtendInfo extendUserInfo = new ExtendInfo();

			extendUserInfo.setMyTag(JsonUtil.getJsonString(extendInfo, "myTag"));
			extendUserInfo.setProvinceId(JsonUtil.getJsonString(extendInfo, "provinceId"));
			extendUserInfo.setCityId(JsonUtil.getJsonString(extendInfo, "cityId"));
			extendUserInfo.setBirthday(JsonUtil.getJsonString(extendInfo, "birthday"));
			extendUserInfo.setBloodType(JsonUtil.getJsonString(extendInfo, "bloodType"));
			extendUserInfo.setSex(JsonUtil.getJsonString(extendInfo, "sex"));

			// portraits is optional. Without it, the three url setters are never called, and
			// extendUserInfo keeps whatever values a new ExtendInfo starts with.
			if(extendInfo.has("portraits"))
			{
				JSONObject portraits = extendInfo.getJSONObject("portraits");

				// Size keys such as "35_35" are read as written and stored through the setter with
				// the matching size.
				extendUserInfo.setUrl_35_35(JsonUtil.getJsonString(portraits, "35_35"));
				extendUserInfo.setUrl_50_50(JsonUtil.getJsonString(portraits, "50_50"));
				extendUserInfo.setUrl_80_80(JsonUtil.getJsonString(portraits, "80_80"));
			}

			// Both beans are always put together: a success result never carries one without the
			// other.
			requestResult.datas.put("baseUserInfo", baseUserInfo);
			requestResult.datas.put("extendUserInfo", extendUserInfo);
		}
		else
		{
			String errorMessage = mainObject.getString("msg");
			requestResult.message = errorMessage;
		}

		// Both branches end here, so the handler receives one message for each reply that parses.
		msgObj.obj = requestResult;
		eventHandler.sendMessage(msgObj);
	}

	@Override
	public void response(int responseCode, String responseMessage,
			String body)
	{
		super.response(responseCode, responseMessage, body);
	}

}
