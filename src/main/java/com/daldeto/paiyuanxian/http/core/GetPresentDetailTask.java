/*
 * Fetches the details of one present. request builds a signed parameter map from the caller's
 * userAccount, currentDate and presentId and posts it to the mainQuery.do action. parserResult
 * turns the JSON reply into a PersentDetail. Every reply that parses, whether success or failure,
 * ends as a RequestResult in the Handler message, so eventHandler receives one message per reply.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.PersentDetail;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetPresentDetailTask extends HttpTask {

    /**
     * action is appended to the server's base path to form requestUrl, while actionName travels as
     * a form parameter; the server operation is selected by both together.
     */
    private String action = "mainQuery.do";
    private String actionName = "doPresentDetails";

    public GetPresentDetailTask(Context context, Handler eventHandler) {
        super(context, eventHandler);
        this.requestType = REQUEST_GET_PRESENT_DETAIL;
    }

    public GetPresentDetailTask(Context context, Handler eventHandler,
                                boolean showProgress) {
        super(context, eventHandler, showProgress);
        this.requestType = REQUEST_GET_PRESENT_DETAIL;
    }


    @Override
    public void request(HashMap<String, Object> object) {
        // The base class runs first, before the getHashMapValue lookups below read the caller's
        // parameters.
        super.request(object);

        String bp = "";
        HashMap<String, String> map = new HashMap<String, String>();
        String appKey = LoginUtils.getValueByKey(context, "key");
        // The sign is derived from the key stored at login, and userAccount is always sent with
        // it; this task has no branch for a logged-out user.
        String sign = SyridexApp.generateSign(appKey);

        map.put("sign", sign);
        map.put("actionName", actionName);
        map.put("userAccount", getHashMapValue("userAccount"));
        map.put("currentDate", getHashMapValue("currentDate"));
        map.put("presentId", getHashMapValue("presentId"));

        bp = PackageUtil.mapParamToString(map);

        requestUrl = "http://ticket-server.example:8080/app/" + action;

        // The whole encoded parameter string is handed to execute as its only argument; the reply
        // comes back through parserResult.
        execute(new String[]{bp});
    }

    @Override
    protected void parserResult(Message msgObj, RequestResult requestResult, String resultStr) throws Exception {
        JSONObject mainObject = new JSONObject(resultStr);
        // The server's code field chooses the branch. Any code other than STATUS_SUCCESS takes its
        // text from msg instead of resultCommonStatus.
        requestResult.type = mainObject.getInt("code");
        if (requestResult.type == HttpTask.STATUS_SUCCESS) {
            requestResult.message = resultCommonStatus.get(requestResult.type);
            JSONObject dataObject = mainObject.getJSONObject("data");

            PersentDetail presentDetail = JsonUtil
                    .parseJson2Object(dataObject.toString(),
                            PersentDetail.class);

            // A success code whose data object does not parse is downgraded to STATUS_FAILURE404.
            // A result that reports success therefore always carries a non-null persentDetail
            // entry.
            if (presentDetail != null) {
                requestResult.datas.put("persentDetail", presentDetail);
            } else {
                requestResult.type = HttpTask.STATUS_FAILURE404;
                requestResult.message = resultCommonStatus.get(requestResult.type);
            }
        } else {
            String errorMessage = mainObject.getString("msg");
            requestResult.message = errorMessage;
        }

        msgObj.obj = requestResult;
        eventHandler.sendMessage(msgObj);
    }

    @Override
    public void response(int responseCode, String responseMessage,
                         String body) {
        super.response(responseCode, responseMessage, body);
    }


}
