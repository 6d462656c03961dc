/*
 * Requests a total user count from the server. Only sign and actionName are sent, so nothing is
 * read from the caller's map after it is passed to super.request. The sign comes from
 * SyridexApp.getSign instead of being built from the stored login key.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取用户总数任务
 */
public class GetUserCountTask extends HttpTask
{

	private String action = "mainQuery.do";
	private String actionName = "doShanlinkCount";

	public GetUserCountTask(Context context, Handler eventHandler)
	{
		super(context, eventHandler);
		this.requestType = REQUEST_GET_USER_COUNT;
	}

	public GetUserCountTask(Context context, Handler eventHandler,
			boolean showProgress)
	{
		super(context, eventHandler, showProgress);
		this.requestType = REQUEST_GET_USER_COUNT;
	}

	@Override
	public void request(HashMap<String, Object> object)
	{
		super.request(object);

		String bp = "";
		HashMap<String, String> map = new HashMap<String, String>();
		// Unlike the account-based tasks, no login key or userAccount is involved in building this
		// request.
		String sign = SyridexApp.getSign();

		map.put("sign", sign);
		map.put("actionName", actionName);

		bp = PackageUtil.mapParamToString(map);

		requestUrl = "http://ticket-server.example:8080/app/" + action;

		execute(new String[] { bp });
	}

	@Override
	protected void parserResult(Message msgObj, RequestResult requestResult,
			String resultStr) throws Exception
	{

		JSONObject mainObject = new JSONObject(resultStr);
		requestResult.type = mainObject.getInt("code");
		if (requestResult.type == HttpTask.STATUS_SUCCESS)
		{

			requestResult.message = resultCommonStatus.get(requestResult.type);

			// count is read as a string and stored as a string under userCount. A missing data
			// object or count field throws JSONException before any message is sent.
			String userCount = mainObject
					.getJSONObject("data").getString("count");

			requestResult.datas.put("userCount", userCount);

		}
		else
		{
			String errorMessage = mainObject.getString("msg");
			requestResult.message = errorMessage;

		}

		// Both branches reach this point, so the handler gets exactly one message for each reply
		// that parses.
		msgObj.obj = requestResult;
		eventHandler.sendMessage(msgObj);
	}

	@Override
	public void response(int responseCode, String responseMessage, String body)
	{
		super.response(responseCode, responseMessage, body);
	}

}
