/*
 * Loads the seat layout of one show and rebuilds it into per-row seat lists for a seat map.
 * request sends only the show id, with the fixed default signature. parserResult parses the reply
 * into a HallInfo and walks its rows. It splits each row's pipe-separated column ids, seat markers
 * and seat numbers into SeatInfo objects and marks seats that appear among the hall's invalid
 * seats. Receivers get seatInfosMap and seatNumberMap, both keyed and sorted by row number, plus
 * the HallInfo itself.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.HallInfo;
import com.daldeto.paiyuanxian.bean.InvalidSeat;
import com.daldeto.paiyuanxian.bean.SeatRow;
import com.daldeto.paiyuanxian.seat.SeatInfo;
import com.syridex.balinanalyse.log.CustomLog;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class TicketShowSeatTask extends HttpTask {
    private String action = "mainQuery.do";
    private String actionName = "queryShowSeat";

    public TicketShowSeatTask(Context context, Handler eventHandler) {
        super(context, eventHandler);
        this.requestType = REQUEST_TICKET_SHOW;
    }

    public TicketShowSeatTask(Context context, Handler eventHandler, boolean isShowLoading) {
        super(context, eventHandler, isShowLoading);
        this.requestType = REQUEST_TICKET_SHOW;
    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("actionName", actionName);
        paramsMap.put("showId", getHashMapValue("showId"));
        // This call uses the fixed default signature rather than one generated from the stored
        // login key.
        paramsMap.put("sign", SyridexApp.defaultSign);
        String params = PackageUtil.mapParamToString(paramsMap);
        this.requestUrl = "http://api.ticketapp.example:8080/app/" + action;
        this.execute(params);
    }

    @Override
    protected void parserResult(Message msg, RequestResult rr,
            String resultData) throws Exception {
        CustomLog.httpI(resultData);
        JSONObject mainJsonObject = new JSONObject(resultData);
        int result = mainJsonObject.getInt("code");
        rr.type = result;
        // The status-table text is set for every code and is replaced by the server's "msg" when
        // the code is not a success.
        rr.message = resultCommonStatus.get(rr.type);
        if (rr.type == HttpTask.STATUS_SUCCESS) {
            JSONObject dataJsonObject = mainJsonObject.getJSONObject("data");
            HallInfo hallInfo = JsonUtil.parseJson2Object(dataJsonObject.toString(), HallInfo.class);
            // If the data fails to parse, it is replaced by a new HallInfo instead of changing the
            // result type as the other tasks do.
            if (hallInfo == null) {
                hallInfo = new HallInfo();
            }
            ArrayList<SeatRow> seatRows = hallInfo.getRow();
            ArrayList<InvalidSeat> invalidSeats = hallInfo.getSeat();
            // The TreeMaps order rows by rowNum whatever order the server sends them in. A
            // repeated rowNum overwrites the earlier row in both maps.
            SortedMap<Integer, String> seatNumberMap = new TreeMap<Integer, String>();
            SortedMap<Integer, ArrayList<SeatInfo>> seatInfosMap = new TreeMap<Integer, ArrayList<SeatInfo>>();
            for (int i = 0; i < seatRows.size(); i++) {
                SeatRow seatRow = seatRows.get(i);
                String loveColumnids = seatRow.getColumnIds();
                String loveIndexs = seatRow.getLoveIndex();
                String rowId = seatRow.getRowId();
                String seatNoArr = seatRow.getSeatNoArr();
                int rowNum = seatRow.getRowNum();
                String[] invalidSeatStr = null;
                seatNumberMap.put(rowNum, seatRow.getRowId());
                //无效座椅
                for (int j = 0; j < invalidSeats.size(); j++) {
                    if (rowId.equals(invalidSeats.get(j).getRowId())) {
                        invalidSeatStr = invalidSeats.get(j).getColumnIds().split("\\|");
                    }
                }
                // The pipe is escaped because split takes a regular expression, so "01|02|03"
                // splits into three ids.
                String[] loveColumnidArrayList = loveColumnids.split("\\|");
                String[] loveIndexArrayList = loveIndexs.split("\\|");
                //根据AS获取座位号
                String[] as = seatNoArr.split("\\|");
                ArrayList<SeatInfo> seatInfos = new ArrayList<SeatInfo>();
                // Only positions present in all three lists become seats. With 10 column ids, 10
                // markers and 9 seat numbers, the row gets 9 seats and the tenth column is
                // dropped.
                for (int j = 0; j < loveColumnidArrayList.length && j < loveIndexArrayList.length && j < as.length; j++) {
                    SeatInfo seatInfo = new SeatInfo();
                    seatInfo.columnId = loveColumnidArrayList[j];
                    // column is the position within the row, not the server's column id.
                    seatInfo.column = j;
                    seatInfo.seatNo = as[j];
                    seatInfo.row = seatRow.getRowNum();
                    seatInfo.rowId = rowId;
                    String loveIndex = loveIndexArrayList[j];
                    //爱心对应情侣
                    if (loveIndex.toUpperCase().equals("ZL")) {
                        seatInfo.loveIndex = 3;
                    } else {
                        seatInfo.loveIndex = Integer.valueOf(loveIndex);
                    }
                    //无效座椅判断
                    boolean isInvalid = false;
                    if (invalidSeatStr != null) {
                        for (int m = 0; m < invalidSeatStr.length; m++) {
                            if (seatInfo.columnId.equals(invalidSeatStr[m])) {
                                isInvalid = true;
                                break;
                            }
                        }
                    }
                    // Invalid seats get marker 4, overriding any love-seat marker. For example,
                    // ids "01|02|03", markers "0|ZL|0" and invalid ids "03" give markers 0, 3 and
                    // 4.
                    if (isInvalid) {
                        //无效座椅
                        seatInfo.loveIndex = 4;
                    }
                    seatInfos.add(seatInfo);
                }
                seatInfosMap.put(rowNum, seatInfos);
            }
            rr.datas.put("seatInfosMap", seatInfosMap);
            rr.datas.put("hallInfo", hallInfo);
            rr.datas.put("seatNumberMap", seatNumberMap);
        } else {
            String msg2 = mainJsonObject.getString("msg");
            rr.message = msg2;
        }
        msg.obj = rr;
        eventHandler.sendMessage(msg);
    }

    @Override
    public void response(int statusCode, String message, String resultData) {
        super.response(statusCode, message, resultData);
    }
}
