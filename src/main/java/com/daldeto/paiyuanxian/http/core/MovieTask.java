/*
 * Fetches the list of movies of one movieType for the current platform and area, decoding each
 * element into a MovieInfo. request combines the caller's movieType with Global.global_platform,
 * Global.global_c_id and the default signature. It then runs the call against mainQuery.do.
 * parserResult logs the raw reply first, then reads the code. On success it parses data as a JSON
 * array and collects the mapped entries under movieModels. The RequestResult, success or failure,
 * is always posted through eventHandler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.MovieInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieTask extends HttpTask {

    private String action = "mainQuery.do";
    private String actionName = "doAllFilmNews";

    public MovieTask(Context context,
                     Handler uiHandler) {
        super(context, uiHandler);
        this.requestType = REQUEST_MOVIE;
    }

    public MovieTask(Context context,
                     Handler uiHandler, boolean showLoading) {
        super(context, uiHandler, showLoading);
        this.requestType = REQUEST_MOVIE;

    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("actionName", actionName);
        // movieType is the only value taken from the caller; platform and area come from Global at
        // request time.
        paramMap.put("movieType",
                getHashMapValue("movieType"));
        paramMap.put("platform", Global.global_platform);
        paramMap.put("area", Global.global_c_id);
        paramMap.put("sign", SyridexApp.defaultSign);

        String bp = PackageUtil.mapParamToString(paramMap);
        this.requestUrl = "http://movieapi.example:8080/service/" + this.action;
        this.execute(bp);
    }

    @Override
    protected void parserResult(Message message,
                                RequestResult requestResult, String result) throws Exception {
        // Logging happens before the JSON parse, so even a reply that fails to parse is written to
        // the log.
        CustomLog.httpI(result);
        JSONObject mainJsonObject = new JSONObject(result);
        int code = mainJsonObject.getInt("code");
        requestResult.type = code;
        requestResult.message = resultCommonStatus
                .get(requestResult.type);
        if (requestResult.type == HttpTask.STATUS_SUCCESS) {
            String data = mainJsonObject.getString("data");

            // data must be array text; a non-array value makes this constructor throw before
            // anything is posted.
            JSONArray dataJSONArray = new JSONArray(data);
            ArrayList<MovieInfo> movieModels = new ArrayList<MovieInfo>();
            // Each element is mapped on its own and appended in the order the server sent it, so
            // list positions match the reply.
            for (int i = 0; i < dataJSONArray.length(); i++) {
                MovieInfo movieModel = new MovieInfo();
                movieModel = JsonUtil.parseJson2Object(dataJSONArray.getString(i), MovieInfo.class);
                movieModels.add(movieModel);
            }
            // Stored under movieModels even when the array was empty, so a successful result
            // always carries the key.
            requestResult.datas.put("movieModels", movieModels);
        } else {

            // On failure the server's msg overrides the generic status text set above.
            String msg = mainJsonObject.getString("msg");
            requestResult.message = msg;
        }
        message.obj = requestResult;
        this.eventHandler.sendMessage(message);
    }

    @Override
    public void response(int code, String status, String content) {
        super.response(code, status, content);
    }


}
