/*
 * Fetches showtimes for a cinema and movie pair and passes the cinema details and a list of
 * FilmTime entries to the handler. request sends cinemaId, movieId, platform and the default app
 * sign. parserResult reads the code; on success it parses cinemaData and the data array into datas
 * under cinemaInfo and filmTimes, and otherwise keeps the server's msg.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.bean.FilmTime;
import com.daldeto.paiyuanxian.config.Global;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ScheduleByPosterTask extends HttpTask {
	private String action="mainQuery.do";
	private String actionName="doFlimNewsSchedule";

	public ScheduleByPosterTask(Context context, Handler handler) {
		super(context, handler);
		requestType = REQUEST_SCHDULE_BY_POSTER;
	}

	public ScheduleByPosterTask(Context context, Handler handler,
			boolean isShowLoading) {
		super(context, handler, isShowLoading);
		requestType = REQUEST_SCHDULE_BY_POSTER;
	}

	@Override
	public void request(HashMap<String, Object> object) {
		super.request(object);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("actionName", actionName);

		paramMap.put("cinemaId", getHashMapValue("cinemaId"));
		paramMap.put("movieId", getHashMapValue("movieId"));
		paramMap.put("platform", Global.global_platform);
		paramMap.put("sign", SyridexApp.defaultSign);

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
		JSONObject mainJsonObject=new JSONObject(resultValue);
		requestResult.type = mainJsonObject.getInt("code");
		// This is set for every code; the failure branch overwrites it with msg, so only success
		// keeps the table text.
		requestResult.message = resultCommonStatus.get(requestResult.type);
		if(requestResult.type==HttpTask.STATUS_SUCCESS){
			CinemaInfo cinemaInfo=new CinemaInfo();
			cinemaInfo=JsonUtil.parseJson2Object(mainJsonObject.getString("cinemaData"), CinemaInfo.class);
			// Putting an empty CinemaInfo in place of a null parse keeps cinemaInfo non-null in
			// datas on success.
			if(cinemaInfo == null)
				cinemaInfo = new CinemaInfo();

			ArrayList<FilmTime> filmTimes=new ArrayList<FilmTime>();
			// The list lives under data here, not under filmArray as in the cinema schedule reply;
			// the TypeToken lets Gson build FilmTime elements.
			filmTimes =new Gson().fromJson(mainJsonObject.getString("data"), new TypeToken<ArrayList<FilmTime>>() {}.getType());

			requestResult.datas.put("cinemaInfo", cinemaInfo);
			requestResult.datas.put("filmTimes", filmTimes);
		}else{
			requestResult.message = mainJsonObject.getString("msg");	
		}

		// message.obj is filled on both branches before sending, so the handler receives this
		// RequestResult whatever the code.
		message.obj = requestResult;
		eventHandler.sendMessage(message);
	}

}
