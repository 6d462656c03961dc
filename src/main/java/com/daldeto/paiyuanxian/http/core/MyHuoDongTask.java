/*
 * Queries one page of activities for a user and decodes the whole reply into a HuoDongPageAndInfo.
 * request passes through the caller's paging values, userAccount and three filter flags (stuats,
 * attendFlag, completeFlag). It adds the global platform and a signature built by
 * SyridexApp.generateSign from the value LoginUtils holds under "key". The query therefore depends
 * on stored login data rather than the shared default signature. parserResult stores the decoded
 * page under huoDongPageAndInfo on success, or the server's msg otherwise, and always posts the
 * result on eventHandler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.HuoDongPageAndInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MyHuoDongTask extends HttpTask {

    private String action = "mainQuery.do";
    private String actionName = "doSpeedActivity";

    public MyHuoDongTask(Context context,
                         Handler uiHandler) {
        super(context, uiHandler);
        this.requestType = REQUEST_MY_HUODONG;
    }

    public MyHuoDongTask(Context context,
                         Handler uiHandler, boolean showLoading) {
        super(context, uiHandler, showLoading);
        this.requestType = REQUEST_MY_HUODONG;

    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("actionName", actionName);
        paramMap.put("page.pageNo",
                getHashMapValue("page.pageNo"));
        paramMap.put("page.pageSize",
                getHashMapValue("page.pageSize"));
        paramMap.put("userAccount",
                getHashMapValue("userAccount"));
        // The key is spelled stuats both when reading the caller's map and when sending it, so
        // callers must use that exact spelling.
        paramMap.put("stuats",
                getHashMapValue("stuats"));
        paramMap.put("attendFlag",
                getHashMapValue("attendFlag"));
        paramMap.put("completeFlag",
                getHashMapValue("completeFlag"));
        paramMap.put("platform", Global.global_platform);
        // The signature is generated from the stored key each time request runs, so a key saved
        // after the call starts is not used by it.
        paramMap.put("sign",
                SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));

        String bp = PackageUtil.mapParamToString(paramMap);
        this.requestUrl = "http://movieapi.example:8080/service/" + this.action;
        this.execute(bp);
    }

    @Override
    protected void parserResult(Message message,
                                RequestResult requestResult, String result) throws Exception {
        JSONObject mainJsonObject = new JSONObject(result);

        int code = mainJsonObject.getInt("code");
        requestResult.type = code;
        requestResult.message = resultCommonStatus
                .get(requestResult.type);
        if (requestResult.type == HttpTask.STATUS_SUCCESS) {
            HuoDongPageAndInfo huoDongPageAndInfo = new HuoDongPageAndInfo();
            // As with the comment query, the whole reply text is mapped, so paging and list fields
            // come from the top level, not from a data field.
            huoDongPageAndInfo = JsonUtil.parseJson2Object(result, HuoDongPageAndInfo.class);
            requestResult.datas.put("huoDongPageAndInfo", huoDongPageAndInfo);

        } else {

            // A failure reply must contain msg; without it getString throws and no message is
            // sent.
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
