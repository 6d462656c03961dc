/*
 * Queries one page of the user's ticket orders, filtered by status. Unlike its sibling tasks,
 * neither constructor assigns requestType, so setRequestType has to be called to tag this task's
 * results. request sends userAccount, status and the paging fields, all read from the caller's
 * map, with a sign made from the stored login key. The reply is parsed as a whole into a
 * SeatOrderPage for the handler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.SeatOrderPage;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetSeatOrderTask extends HttpTask {

    private String action = "mainQuery.do";
    private String actionName = "queryTicketOrderByStatus";

    public GetSeatOrderTask(Context context, Handler eventHandler) {
        super(context, eventHandler);
    }

    public GetSeatOrderTask(Context context, Handler eventHandler,
                            boolean showProgress) {
        super(context, eventHandler, showProgress);
    }

    /**
     * This is the only place in the class that assigns requestType.
     */
    public void setRequestType(int tag) {
        this.requestType = tag;
    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);

        String bp = "";
        HashMap<String, String> map = new HashMap<String, String>();
        String sign = SyridexApp.generateSign(LoginUtils.getValueByKey(context,
                "key"));

        map.put("sign", sign);
        map.put("actionName", actionName);

        map.put("userAccount", getHashMapValue("userAccount"));
        map.put("status", getHashMapValue("status"));
        // The dotted names are literal keys, so the caller's map must use the same dotted keys for
        // getHashMapValue to find them.
        map.put("page.pageNo", getHashMapValue("page.pageNo"));
        map.put("page.pageSize", getHashMapValue("page.pageSize"));
        bp = PackageUtil.mapParamToString(map);

        requestUrl = "http://ticket-server.example:8080/app/" + action;

        execute(new String[]{bp});
    }

    @Override
    protected void parserResult(Message msgObj, RequestResult requestResult,
                                String resultStr) throws Exception {
        // The raw reply is logged before parsing, so a reply that fails to parse is still
        // recorded.
        CustomLog.httpI(resultStr);
        JSONObject mainObject = new JSONObject(resultStr);
        requestResult.type = mainObject.getInt("code");

        if (requestResult.type == HttpTask.STATUS_SUCCESS) {

            requestResult.message = resultCommonStatus.get(requestResult.type);
            SeatOrderPage seatOrderPage = JsonUtil
                    .parseJson2Object(resultStr, SeatOrderPage.class);
            // A null from the parser is downgraded to STATUS_FAILURE404, so a success always comes
            // with a seatOrderPage entry.
            if (seatOrderPage != null) {
                requestResult.datas.put("seatOrderPage", seatOrderPage);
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
