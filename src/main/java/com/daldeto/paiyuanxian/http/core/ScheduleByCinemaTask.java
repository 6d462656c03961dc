/*
 * Fetches the showtimes of one cinema and hands the cinema details and its schedule list to the
 * handler. request sends cinemaId, movieId, platform and the app's default sign. parserResult logs
 * the raw reply; on success it parses cinemaData and filmArray into beans stored in datas under
 * cinemaInfo and scheduleTimeInfos.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.bean.ScheduleTimeInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ScheduleByCinemaTask extends HttpTask {
	private String action="mainQuery.do";
	private String actionName="queryFilmShowBySub";

	public ScheduleByCinemaTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_SCHEDULE_BY_CINEMA;
	}

	public ScheduleByCinemaTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		requestType = REQUEST_SCHEDULE_BY_CINEMA;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName", actionName);

		paramMap.put("cinemaId", getHashMapValue("cinemaId"));
		// movieId goes through the base class's setParam instead of a direct put like cinemaId.
		setParam(paramMap, "movieId");
		paramMap.put("sign", SyridexApp.defaultSign);
		paramMap.put("platform", Global.global_platform);

		String bp = PackageUtil.mapParamToString(paramMap);
		requestUrl = "http://server.example:8080/api/" + action;
		execute(new String[] { bp });

	}

	@Override
	public void response(int RequestValue, String RequestUrl, String ResultValue) {
		super.response(RequestValue, RequestUrl, ResultValue);
	}

	@Override
	protected void parserResult(Message message, RequestResult requestResult,
			String resultValue) throws Exception {
		CustomLog.httpI(resultValue);
		JSONObject mainJsonObject=new JSONObject(resultValue);
		requestResult.type = mainJsonObject.getInt("code");
		// The table message is set first for every code and is replaced by the server's msg when
		// the code is not success.
		requestResult.message = resultCommonStatus.get(requestResult.type);
		if(requestResult.type==HttpTask.STATUS_SUCCESS){
			CinemaInfo cinemaInfo=new CinemaInfo();
			cinemaInfo=JsonUtil.parseJson2Object(mainJsonObject.getString("cinemaData"), CinemaInfo.class);
			// A null parse result becomes an empty CinemaInfo, so the handler always finds a
			// non-null cinemaInfo on success.
			if(cinemaInfo == null)
				cinemaInfo = new CinemaInfo();

			ArrayList<ScheduleTimeInfo> scheduleTimeInfos=new ArrayList<ScheduleTimeInfo>();
			// The TypeToken keeps the element type, which plain ArrayList.class would lose, so
			// Gson builds ScheduleTimeInfo objects rather than generic maps.
			scheduleTimeInfos =new Gson().fromJson(mainJsonObject.getString("filmArray"), new TypeToken<ArrayList<ScheduleTimeInfo>>() {}.getType());

			requestResult.datas.put("cinemaInfo", cinemaInfo);
			requestResult.datas.put("scheduleTimeInfos", scheduleTimeInfos);
		}else{
			requestResult.message = mainJsonObject.getString("msg");	
		}

		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}

}
