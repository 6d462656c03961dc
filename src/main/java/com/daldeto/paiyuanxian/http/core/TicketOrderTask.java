/*
 * Places a ticket order for chosen seats on a show and delivers the server's SeatOrderInfo to the
 * caller's Handler. request signs the call with a signature generated from the "key" value stored
 * through LoginUtils. It then sends the account, show id, mobile, seat ids, sale price and seat
 * count. parserResult reads the JSON reply and, on success, stores the parsed order under
 * "seatOrderInfo" before posting the RequestResult as the Message object.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class TicketOrderTask extends HttpTask {
    private String action = "mainQuery.do";
    private String actionName = "createTicketOrder";

    public TicketOrderTask(Context context, Handler eventHandler) {
        super(context, eventHandler);
        requestType = REQUEST_TICKET_ORDER;
    }

    public TicketOrderTask(Context context, Handler eventHandler, boolean isShowLoading) {
        super(context, eventHandler, isShowLoading);
        requestType = REQUEST_TICKET_ORDER;
    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sign", SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
        paramsMap.put("actionName", actionName);
        paramsMap.put("userAccount", getHashMapValue("userAccount"));
        paramsMap.put("showId", getHashMapValue("showId"));
        paramsMap.put("mobile", getHashMapValue("mobile"));
        paramsMap.put("seatId", getHashMapValue("seatId"));
        paramsMap.put("salePrice", getHashMapValue("salePrice"));
        paramsMap.put("seatNum", getHashMapValue("seatNum"));
        String params = PackageUtil.mapParamToString(paramsMap);
        this.requestUrl = "http://api.ticketapp.example:8080/app/" + action;
        this.execute(params);
    }

    @Override
    protected void parserResult(Message msg, RequestResult rr,
            String resultData) throws Exception {
        JSONObject mainJsonObject = new JSONObject(resultData);
        rr.type = mainJsonObject.getInt("code");
        // The raw reply is logged only after "code" has been read, so a reply without that field
        // throws before anything is logged.
        CustomLog.httpI(resultData);
        if (rr.type == HttpTask.STATUS_SUCCESS) {
            rr.message = resultCommonStatus.get(rr.type);
            JSONObject dataJsonObject = mainJsonObject.getJSONObject("data");
            SeatOrderInfo seatOrderInfo = JsonUtil.parseJson2Object(dataJsonObject.toString(), SeatOrderInfo.class);
            // If the data object cannot be parsed, the result becomes STATUS_FAILURE404 with the
            // matching status text, so a success type always carries a SeatOrderInfo.
            if(seatOrderInfo != null){
                rr.datas.put("seatOrderInfo", seatOrderInfo);
            } else {
                rr.type = HttpTask.STATUS_FAILURE404;
                rr.message = resultCommonStatus.get(rr.type);
            }
        } else {
            // Failure codes use the server's "msg" text instead of the status table.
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
