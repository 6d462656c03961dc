/*
 * Fetches a page of offline activities and maps the whole server reply into a HuoDongPageAndInfo.
 * request sends paging and filter keys with the default sign; parserResult stores the result under
 * "huoDongPageAndInfo" on code 200, or the server's msg otherwise, then sends it to the caller's
 * Handler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.HuoDongPageAndInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活动接口 (获取线下活动列表接口)
 */
public class HuoDongTask extends HttpTask {

	private String action = "mainQuery.do";
	private String actionName = "doAllActivity";

	public HuoDongTask(Context context, Handler handler) {
		super(context, handler);
		this.requestType = REQUEST_HUODONG;
	}

	public HuoDongTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		this.requestType = REQUEST_HUODONG;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName",actionName);
		// Every key is always sent; values missing from the caller's map go out as empty strings,
		// so the server sees, for example, page.pageNo="" rather than no parameter.
		paramMap.put("page.pageNo", getHashMapValue("page.pageNo"));
		paramMap.put("page.pageSize", getHashMapValue("page.pageSize"));
		// Key names are spelled as the server expects them here; renaming them changes the
		// request.
		paramMap.put("stuats", getHashMapValue("stuats"));
		paramMap.put("stuatsFlag", getHashMapValue("stuatsFlag"));
		paramMap.put("type", getHashMapValue("type"));
		paramMap.put("sign", SyridexApp.defaultSign);
		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://cinema-api.example:8080/service/"+action;
		execute(bp);
	}

	@Override
	protected void parserResult(Message message,
			RequestResult requestResult,String result) throws Exception {
		JSONObject mainJsonObject=new JSONObject(result);
		int code=mainJsonObject.getInt("code");
		requestResult.type=code;
		requestResult.message=resultCommonStatus.get(requestResult.type);
		if(requestResult.type==HttpTask.STATUS_SUCCESS){
			HuoDongPageAndInfo huoDongPageAndInfo=new HuoDongPageAndInfo();
			// The full reply text, including code and msg, is mapped rather than only its data
			// field.
			huoDongPageAndInfo=JsonUtil.parseJson2Object(result, HuoDongPageAndInfo.class);
			requestResult.datas.put("huoDongPageAndInfo", huoDongPageAndInfo);
		}else {
			String msg=mainJsonObject.getString("msg");
			requestResult.message=msg;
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
