/*
 * Sends a third-party authorised login to the app server and turns the reply into a
 * LoginResultInfo for the caller's Handler. request builds a form-encoded parameter map with the
 * signature, action name, account name, nickname and origin, then starts the task. parserResult
 * later reads the JSON reply, fills the RequestResult and posts it as the Message object.
 * Receivers find the parsed login under the key "thirdpartyLoginResultInfo", and only when the
 * type is STATUS_SUCCESS.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.LoginResultInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第三方登陆
 */
public class ThirdpartyLoginTask extends HttpTask {
    private String action = "mainQuery.do";
    private String actionName = "doThirdpartyAccreditLogin";

    /**
     * Both constructors give the task the same request type; the three-argument form also passes
     * isShowLoading through to the base class.
     */
    public ThirdpartyLoginTask(Context context, Handler eventHandler) {
        super(context, eventHandler);
        requestType = REQUEST_THIRDPARTYLOGIN_ACCOUNT;
    }

    public ThirdpartyLoginTask(Context context, Handler eventHandler, boolean isShowLoading) {
        super(context, eventHandler, isShowLoading);
        requestType = REQUEST_THIRDPARTYLOGIN_ACCOUNT;
    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sign", SyridexApp.getSign());
        paramsMap.put("actionName", actionName);
        paramsMap.put("name", getHashMapValue("name"));
        // Nicknames shorter than four characters get a fixed suffix appended before sending. For
        // example, a three-letter nickname is sent with the suffix, while a five-letter one is
        // sent unchanged.
        paramsMap.put("nickname", getHashMapValue("nickname").length() < 4 ? getHashMapValue("nickname") + "_拍院线" : getHashMapValue("nickname"));
        paramsMap.put("createFrom", getHashMapValue("createFrom"));
        String params = PackageUtil.mapParamToString(paramsMap);
        this.requestUrl = "http://api.ticketapp.example:8080/app/" + action;
        this.execute(params);
    }

    @Override
    protected void parserResult(Message msg, RequestResult rr,
            String resultData) throws Exception {
        JSONObject mainJsonObject = new JSONObject(resultData);
        rr.type = mainJsonObject.getInt("code");
        if (rr.type == HttpTask.STATUS_SUCCESS) {
            rr.message = resultCommonStatus.get(rr.type);
            JSONObject dataJsonObject = mainJsonObject.getJSONObject("data");
            LoginResultInfo loginResultInfo = JsonUtil.parseJson2Object(dataJsonObject.toString(), LoginResultInfo.class);
            // If the data object fails to parse, the result becomes STATUS_FAILURE404, so a
            // success type always comes with a non-null login result in datas.
            if(loginResultInfo != null){
                rr.datas.put("thirdpartyLoginResultInfo", loginResultInfo);
            } else {
                rr.type = HttpTask.STATUS_FAILURE404;
                rr.message = resultCommonStatus.get(rr.type);
            }
        } else {
            // A non-success code carries the server's own text from "msg" instead of the
            // status-table text.
            rr.message = mainJsonObject.getString("msg");
        }
        msg.obj = rr;
        eventHandler.sendMessage(msg);
    }

    @Override
    public void response(int statusCode, String message, String resultData) {
        super.response(statusCode, message, resultData);
    }
}
