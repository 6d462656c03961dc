/*
 * Requests one page of capture history from mainQuery.do. The body carries the sign, the action
 * name, and the page number and page size from the request map, plus the user account when a
 * non-empty one is given. On success, JsonUtil maps the whole reply into a
 * CaptureHistoryPageAndInfo stored under "captureHistoryPageAndInfo". On failure, the server's
 * "msg" becomes the message. Either way the RequestResult is posted to the event handler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CaptureHistoryPageAndInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName CaptureHistoryTask.java
 */
public class CaptureHistoryTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doPhotohistory";

	public CaptureHistoryTask(Context c, Handler evtHandler) {
		super(c, evtHandler);
		requestType = REQUEST_CAPTURE_HISTORY;
	}

	public CaptureHistoryTask(Context c, Handler evtHandler, boolean isShowLoading) {
		super(c, evtHandler, isShowLoading);
		requestType = REQUEST_CAPTURE_HISTORY;
	}

	@Override
	public void request(HashMap<String, Object> val) {
		super.request(val);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sign", SyridexApp.defaultSign);
		map.put("actionName", actionName);
		// The page keys keep their dotted names on the wire, so values such as pageNo 2 and
		// pageSize 10 go out as "page.pageNo" and "page.pageSize".
		map.put("page.pageNo", getHashMapValue("page.pageNo"));
		map.put("page.pageSize", getHashMapValue("page.pageSize"));
		// An empty account string leaves userAccount out of the body entirely, rather than sending
		// it blank.
		if (!"".equals(getHashMapValue("userAccount"))) {
			map.put("userAccount", getHashMapValue("userAccount"));
		}
		String bp = PackageUtil.mapParamToString(map);
		requestUrl = "http://service.example:8080/app/" + action;

		super.execute(bp);
	}

	@Override
	protected void parserResult(Message msg, RequestResult model,
			String serviceResponseData) throws Exception {

		JSONObject mainJsonObject = new JSONObject(serviceResponseData);
		int code = mainJsonObject.getInt("code");
		model.type = code;
		model.message = resultCommonStatus.get(model.type);
		if (model.type == HttpTask.STATUS_SUCCESS) {

			CaptureHistoryPageAndInfo captureHistoryPageAndInfo = new CaptureHistoryPageAndInfo();
			// The whole serviceResponseData is parsed, not just its "data" field, so
			// CaptureHistoryPageAndInfo has to match the top-level reply shape.
			captureHistoryPageAndInfo = JsonUtil.parseJson2Object(serviceResponseData,CaptureHistoryPageAndInfo.class);
			
			model.datas.put("captureHistoryPageAndInfo", captureHistoryPageAndInfo);
		} else {
			// A failure reply must carry "msg"; without it getString throws and no message reaches
			// the handler.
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
