/*
 * Uploads a captured photo to the scan service and returns the matches it finds. request prepares
 * a multipart body whose "jparams" part is a JSON string with a command code, an MD5-derived
 * api_key, the Android release and type fields, then starts the task. doInBackground loads and
 * compresses the image at "captrueImagePath", keeps the bytes in captureData and uploads them
 * under "filename" together with that body. parserResult lists the matches as ScanInfo objects and
 * hands back the uploaded bytes beside them.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.bean.ScanInfo;
import com.daldeto.paiyuanxian.http.HttpDataUtil;
import com.daldeto.paiyuanxian.scanner.util.PickPhoto;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示扫描走的接口
 */
public class UpdateCaptureTask extends HttpTask {
    /**
     * entity is built in request and used by the upload in doInBackground. captureData is set in
     * doInBackground and read in parserResult, so one task instance carries this state through a
     * single request.
     */
    private MultipartEntity entity;
    private byte[] captureData;

    public UpdateCaptureTask(Context context, Handler eventHandler) {
        super(context, eventHandler);
        requestType = REQUEST_UPDATE_CAPTURE;
    }

    public UpdateCaptureTask(Context context, Handler eventHandler, boolean isShowLoading) {
        super(context, eventHandler, isShowLoading);
        requestType = REQUEST_UPDATE_CAPTURE;
    }

    @Override
    public void request(HashMap<String, Object> object) {
        super.request(object);
        entity = new MultipartEntity();
        String api_key = Md5Util.getMD5("YOUR_API_KEY_SEED");
        String param = "{\"command\":\"0001\"," + "\"api_key\":" + "\"" + api_key + "\","
                + "\"platform\":" + "\"android " + Build.VERSION.RELEASE + "\","
				+ "\"rettype\":\"paiyuanxian\","
                + "\"type\":\"advert\","
                + "\"img_url\":\"0\"}";
        try {
            entity.addPart("jparams", new StringBody(param));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url = "http://scan.ticketapp.example/recevice_json.php";
        this.requestUrl = url;
        // execute gets no arguments because doInBackground below builds the upload from
        // requestParam and entity.
        this.execute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The image path and the file name both come from the map that was passed to request.
        Bitmap bm = PickPhoto.getBitmapFromPath(requestParam
                .get("captrueImagePath").toString(), 300);
        captureData = PickPhoto.compressBitmap2Below100b(bm);
        String fileName = requestParam.get("filename").toString();
        HttpDataUtil.uploadFilePackage(requestUrl, fileName, captureData,
                entity, this);
        return null;
    }

    @Override
    protected void parserResult(Message msg, RequestResult rr,
            String resultData) throws Exception {
        JSONObject mainJsonObject = new JSONObject(resultData);
        JSONObject resultJsonObject = mainJsonObject.getJSONObject("result");
        mainJsonObject.getString("command");
        // Success depends on result.accept being "1", not on a numeric code. The description text
        // becomes the message in both outcomes.
        if (resultJsonObject.getString("accept").equals("1")) {
            rr.type = HttpTask.STATUS_SUCCESS;
            rr.message = resultJsonObject.getString("description");
            // match is read as text and parsed as a JSON array, and each element becomes one
            // ScanInfo.
            String match = mainJsonObject.getString("match");
            JSONArray array = new JSONArray(match);
            ArrayList<ScanInfo> scanInfos = new ArrayList<ScanInfo>();
            for (int i = 0; i < array.length();i ++) {
                ScanInfo scanInfo = new ScanInfo();
                scanInfo = JsonUtil.parseJson2Object(
                        array.getString(i), ScanInfo.class);
                scanInfos.add(scanInfo);
            }
            // This guarantees that receivers always get a non-null byte array under "captureData".
            if(captureData == null){
                captureData = new byte[0];
            }
            rr.datas.put("captureData", captureData);
            rr.datas.put("scanInfos", scanInfos);
        } else {
            rr.type = HttpTask.STATUS_FAILURE400;
            rr.message = resultJsonObject.getString("description");
        }
        msg.obj = rr;
        eventHandler.sendMessage(msg);
    }

    @Override
    public void response(int statusCode, String message, String resultData) {
        super.response(statusCode, message, resultData);
    }
}
