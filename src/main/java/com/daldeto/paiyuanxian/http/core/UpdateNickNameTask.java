/*
 * Changes a user's nickname on the server and, on success, saves the new nickname in local login
 * storage. request sends the account, nickname and password under a signature generated from the
 * stored login key. parserResult reads the JSON reply and posts the RequestResult to the caller's
 * Handler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 更新昵称
 */
public class UpdateNickNameTask extends HttpTask {
    private String action = "mainQuery.do";
    private String actionName = "doUpdateUserName";

    public UpdateNickNameTask(Context context, Handler eventHandler) {
        super(context, eventHandler);
        requestType = REQUEST_UPDATE_NICKNAME;
    }

    public UpdateNickNameTask(Context context, Handler eventHandler, boolean isShowLoading) {
        super(context, eventHandler, isShowLoading);
        requestType = REQUEST_UPDATE_NICKNAME;
    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sign", SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
        paramsMap.put("actionName", actionName);
        paramsMap.put("userAccount", getHashMapValue("userAccount"));
        // The nickname is sent as given; short names get no suffix here, unlike in the third-party
        // login request.
        paramsMap.put("nickname", getHashMapValue("nickname"));
        paramsMap.put("password", getHashMapValue("password"));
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
            // The stored nickname is the one from the request, not a value taken from the reply,
            // and it is written only for a success code.
            LoginUtils.setValueByKey(context, "nickname", getHashMapValue("nickname"));
        }
        // Whatever the code, the message is the server's "msg".
        rr.message = mainJsonObject.getString("msg");
        msg.obj = rr;
        eventHandler.sendMessage(msg);
    }

    @Override
    public void response(int statusCode, String message, String resultData) {
        super.response(statusCode, message, resultData);
    }
}
