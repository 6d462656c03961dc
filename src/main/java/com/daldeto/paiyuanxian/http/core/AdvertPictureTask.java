/*
 * Fetches the start-up advert picture from the mainQuery.do endpoint. request builds a fixed
 * parameter map holding only the action name and the shared default sign, encodes it with
 * PackageUtil and passes it to HttpTask.execute. parserResult later turns the JSON reply into a
 * RequestResult and posts it to the event handler, with the image URL and display duration under
 * "imageUrl" and "duartion" on success.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AdvertPictureTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doStartAdvert";

	public AdvertPictureTask(Context c, Handler evtHandler) {
		super(c, evtHandler);
		// Both constructors set the same requestType, so the only difference between them is the
		// isShowLoading flag passed to the base class.
		requestType = REQUEST_ADVERT_PICTURE;
	}

	public AdvertPictureTask(Context c, Handler evtHandler, boolean isShowLoading) {
		super(c, evtHandler, isShowLoading);
		requestType = REQUEST_ADVERT_PICTURE;
	}

	@Override
	public void request(HashMap<String, Object> val) {
		super.request(val);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actionName", actionName);
		map.put("sign", SyridexApp.defaultSign);

		// The body is built only from the fixed map above, so no entry of val is read into this
		// request.
		String bp = PackageUtil.mapParamToString(map);
		requestUrl = "http://service.example:8080/app/" + action;

		super.execute(bp);
	}

	@Override
	protected void parserResult(Message msg, RequestResult model,
			String serviceResponseData) throws Exception {
		JSONObject mainJsonObject = new JSONObject(serviceResponseData);
		// getInt throws JSONException when "code" is missing or not numeric; the exception leaves
		// parserResult before any message is sent.
		int code = mainJsonObject.getInt("code");
		model.type = code;
		// The message starts as the common text for the code and is replaced by the server's "msg"
		// on failure.
		model.message = resultCommonStatus.get(model.type);
		if (model.type == HttpTask.STATUS_SUCCESS) {// 操作成功
			JSONObject dataJSONObject = mainJsonObject.getJSONObject("data");
			String imageUrl = dataJSONObject.getString("imageUrl");
			// The reply key and the datas key are both spelled "duartion", so callers must read it
			// under that exact name.
			int duartion = dataJSONObject.getInt("duartion");
			model.datas.put("imageUrl", imageUrl);
			model.datas.put("duartion", duartion);
		} else {// 操作失败
			String err = mainJsonObject.getString("msg");
			model.message = err;
		}
		msg.obj = model;
		eventHandler.sendMessage(msg);
	}

	@Override
	public void response(int rspType, String rspResult, String serviceResponseData) {
		super.response(rspType, rspResult, serviceResponseData);
	}

}
