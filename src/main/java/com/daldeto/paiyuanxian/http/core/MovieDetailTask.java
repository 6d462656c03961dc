/*
 * Requests details for one movie and delivers them as a single MovieInfo. request sends the
 * caller's movieId together with the global platform value and the default signature to
 * mainQuery.do. parserResult parses the reply, logs it, and checks the code. On success it maps
 * the data field onto MovieInfo under the key movieModel. Otherwise it copies the server's msg.
 * Either way the RequestResult is posted on eventHandler.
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

import java.util.HashMap;

import org.json.JSONObject;

public class MovieDetailTask extends HttpTask {

    private String action = "mainQuery.do";
    private String actionName = "doFlimNewsDetails";

    public MovieDetailTask(Context context,
                           Handler uiHandler) {
        super(context, uiHandler);
        this.requestType = REQUEST_MOVIE_DETAIL;
    }

    public MovieDetailTask(Context context,
                           Handler uiHandler, boolean showLoading) {
        super(context, uiHandler, showLoading);
        this.requestType = REQUEST_MOVIE_DETAIL;

    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("actionName", actionName);
        paramMap.put("movieId",
                getHashMapValue("movieId"));
        // The platform comes from Global rather than the caller's map, so callers only need to
        // supply movieId.
        paramMap.put("platform", Global.global_platform);
        paramMap.put("sign", SyridexApp.defaultSign);
        String bp = PackageUtil.mapParamToString(paramMap);
        this.requestUrl = "http://movieapi.example:8080/service/" + this.action;
        this.execute(bp);
    }

    @Override
    protected void parserResult(Message message,
                                RequestResult requestResult, String result) throws Exception {
        JSONObject mainJsonObject = new JSONObject(result);
        // Logged after the text has parsed as JSON, so a malformed reply throws at the line above
        // and never reaches the log.
        CustomLog.httpI(result);
        int code = mainJsonObject.getInt("code");
        requestResult.type = code;
        requestResult.message = resultCommonStatus
                .get(requestResult.type);
        if (requestResult.type == HttpTask.STATUS_SUCCESS) {
            // getString turns a nested object into its JSON text. That text is what
            // parseJson2Object maps onto MovieInfo.
            String data = mainJsonObject.getString("data");

            MovieInfo movieModel = new MovieInfo();
            movieModel = JsonUtil.parseJson2Object(data, MovieInfo.class);
            // Consumers read the decoded movie under the key movieModel; a null from the mapper
            // would be stored as is.
            requestResult.datas.put("movieModel", movieModel);
        } else {

            // A failure reply must carry msg, otherwise getString throws and the message below is
            // never sent.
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
