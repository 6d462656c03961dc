/*
 * Confirms payment for an order and turns the reply into a PayInfo chosen by the payment type the
 * server returns. request sends userAccount, orderId, amount, mobile and channelCode from the
 * caller's map, plus bussinessType through setParam. couponCode is sent only when present, and the
 * request is signed per user with the stored "key". parserResult branches on the reply's type
 * field. Type 1 maps a data object, type 2 treats data as a payment URL, and type 3 carries only
 * the type code. If type 1 or 2 brings back nothing usable, the result is turned into
 * STATUS_FAILURE404 before it is posted through eventHandler.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.PayInfo;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PayOrderTask extends HttpTask {

    /**
     * 确认支付订单
     */
    private String action = "mainQuery.do";
    private String actionName = "doConfirmOrder";

    public PayOrderTask(Context context,
                        Handler uiHandler) {
        super(context, uiHandler);
        this.requestType = REQUEST_PAD_ORDER;
    }

    public PayOrderTask(Context context,
                        Handler uiHandler, boolean showLoading) {
        super(context, uiHandler, showLoading);
        this.requestType = REQUEST_PAD_ORDER;

    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        HashMap<String, String> paramMap = new HashMap<String, String>();

        // HashMap keeps no insertion order, so putting sign first does not make it come first when
        // the map is iterated.
        paramMap.put("sign",
                SyridexApp.generateSign(LoginUtils.getValueByKey(context, "key")));
        paramMap.put("actionName", actionName);

        paramMap.put("userAccount",
                getHashMapValue("userAccount"));
        paramMap.put("orderId",
                getHashMapValue("orderId"));
        paramMap.put("amount",
                getHashMapValue("amount"));
        paramMap.put("mobile",
                getHashMapValue("mobile"));
        paramMap.put("channelCode",
                getHashMapValue("channelCode"));


        this.setParam(paramMap, "bussinessType");

        String couponCode = getHashMapValue("couponCode");  //可以为空 
        // TextUtils.isEmpty is true for both null and "", so a missing coupon and an empty one
        // both leave the couponCode key out entirely.
        if (!TextUtils.isEmpty(couponCode)) {
            paramMap.put("couponCode", couponCode);
        }

        String bp = PackageUtil.mapParamToString(paramMap);
        this.requestUrl = "http://movieapi.example:8080/service/" + this.action;
        this.execute(bp);
    }

    @Override
    protected void parserResult(Message message,
                                RequestResult requestResult, String result) throws Exception {
        CustomLog.httpI(result);
        JSONObject mainJsonObject = new JSONObject(result);

        int code = mainJsonObject.getInt("code");
        requestResult.type = code;
        // Here the generic status text is set only inside the success branch; a failure reply gets
        // its text from msg instead.
        if (requestResult.type == HttpTask.STATUS_SUCCESS) {
            requestResult.message = resultCommonStatus
                    .get(requestResult.type);
            // getString throws if type is absent, so a success reply without a type is never
            // posted from here.
            String payTypeCode = mainJsonObject.getString("type");
            // Example: for type "1", data is mapped onto PayInfo and payOrderId is copied from the
            // top level. channelCode is set to "1", the reply's type code, not the channelCode
            // parameter that was sent.
            if ("1".equals(payTypeCode)) {
                JSONObject data = mainJsonObject.getJSONObject("data");
                PayInfo payInfo = JsonUtil.parseJson2Object(data.toString(), PayInfo.class);
                // A null mapping result turns the server's success into STATUS_FAILURE404 with the
                // matching text, so callers see a failure.
                if (payInfo != null) {
                    String payOrderId = JsonUtil.getJsonString(mainJsonObject, "payOrderId");
                    payInfo.setPayOrderId(payOrderId);
                    payInfo.setChannelCode(payTypeCode);
                    requestResult.datas.put("payInfo", payInfo);
                } else {
                    requestResult.type = HttpTask.STATUS_FAILURE404;
                    requestResult.message = resultCommonStatus.get(requestResult.type);
                }
            } else if ("2".equals(payTypeCode)) {
                // For type "2", data is read as a plain string. A null, empty or whitespace-only
                // value, for example "  ", falls through to the 404 branch.
                String payUrl = JsonUtil.getJsonString(mainJsonObject, "data");
                if (payUrl != null && !"".equals(payUrl.trim())) {
                    PayInfo payInfo = new PayInfo();
                    payInfo.setPayUrl(payUrl);
                    String payOrderId = JsonUtil.getJsonString(mainJsonObject, "payOrderId");
                    payInfo.setPayOrderId(payOrderId);
                    payInfo.setChannelCode(payTypeCode);
                    requestResult.datas.put("payInfo", payInfo);
                } else {
                    requestResult.type = HttpTask.STATUS_FAILURE404;
                    requestResult.message = resultCommonStatus.get(requestResult.type);
                }
            } else if ("3".equals(payTypeCode)) {
                // Type "3" reads no data; the PayInfo only records the type code, with no URL or
                // order id.
                PayInfo payInfo = new PayInfo();
                payInfo.setChannelCode(payTypeCode);
                requestResult.datas.put("payInfo", payInfo);
            }
        } else {

            String msg = mainJsonObject.getString("msg");
            requestResult.message = msg;
        }
        // For a type other than 1, 2 or 3 the result keeps the success code but datas holds no
        // payInfo, so consumers need to check for the key.
        message.obj = requestResult;
        this.eventHandler.sendMessage(message);
    }

    @Override
    public void response(int code, String status, String content) {
        super.response(code, status, content);
    }


}
