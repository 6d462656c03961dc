/*
 * Updates a user's extended profile (sex and birthday) on the server and mirrors the accepted
 * values into local login storage. request signs the call with the stored login key and sends the
 * account and password, plus only those optional fields that are non-empty. parserResult reads the
 * same request values again, so on success exactly the fields that were sent are saved through
 * LoginUtils.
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
 * 更新用户扩展信息
 */
public class UpdateExtendInfoTask extends HttpTask {
    private String action = "mainQuery.do";
    private String actionName = "doUpdateUserExtend";

    public UpdateExtendInfoTask(Context context, Handler eventHandler) {
        super(context, eventHandler);
        requestType = REQUEST_UPDATE_EXTENDINFO;
    }

    public UpdateExtendInfoTask(Context context, Handler eventHandler, boolean isShowLoading) {
        super(context, eventHandler, isShowLoading);
        requestType = REQUEST_UPDATE_EXTENDINFO;
    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sign", SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
        paramsMap.put("actionName", actionName);
        paramsMap.put("userAccount", getHashMapValue("userAccount"));
        paramsMap.put("password", getHashMapValue("password"));
        // Only non-empty fields are sent, so a caller that changes just sex leaves birthday out of
        // the request.
        if(!"".equals(getHashMapValue("sex"))){
            paramsMap.put("sex", getHashMapValue("sex"));
        }
        if(!"".equals(getHashMapValue("birthday"))){
            paramsMap.put("birthday", getHashMapValue("birthday"));
        }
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
            // Local storage is updated only after a success code. The values written come from the
            // request, because the reply's data is not read.
            if(!"".equals(getHashMapValue("sex"))){
                LoginUtils.setValueByKey(context, "sex", getHashMapValue("sex"));
            }
            if(!"".equals(getHashMapValue("birthday"))){
                LoginUtils.setValueByKey(context, "birthday", getHashMapValue("birthday"));
            }
        }
        // The server's "msg" becomes the message for both success and failure.
        rr.message = mainJsonObject.getString("msg");
        msg.obj = rr;
        eventHandler.sendMessage(msg);
    }

    @Override
    public void response(int statusCode, String message, String resultData) {
        super.response(statusCode, message, resultData);
    }
}
