/*
 * Requests one page of comments for a single movie and hands the decoded page to the UI. request
 * takes movieId, page.pageNo and page.pageSize from the caller's map, adds the action name and the
 * shared default signature, and serializes them with PackageUtil. It then starts the call with
 * execute against mainQuery.do. parserResult overrides HttpTask's hook: it reads the numeric code,
 * fills the RequestResult, and always posts it through eventHandler inside the Message it was
 * given.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.CommentPageAndInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MovieCommentTask extends HttpTask {

    private String action = "mainQuery.do";
    private String actionName = "doFilmNewsAllRemark";

    public MovieCommentTask(Context context,
                            Handler uiHandler) {
        super(context, uiHandler);
        // Set after the super constructor in both constructors, so every instance carries
        // REQUEST_MOVIE_COMMENT whichever constructor is used.
        this.requestType = REQUEST_MOVIE_COMMENT;
    }

    public MovieCommentTask(Context context,
                            Handler uiHandler, boolean showLoading) {
        super(context, uiHandler, showLoading);
        this.requestType = REQUEST_MOVIE_COMMENT;

    }

    @Override
    public void request(HashMap<String, Object> object) {
        // The base request runs before the getHashMapValue lookups below, which read movieId and
        // the two paging keys by exactly these names.
        super.request(object);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("actionName", actionName);
        paramMap.put("movieId",
                getHashMapValue("movieId"));
        paramMap.put("page.pageNo",
                getHashMapValue("page.pageNo"));
        paramMap.put("page.pageSize",
                getHashMapValue("page.pageSize"));
        // Comment queries are signed with the shared SyridexApp.defaultSign, not a signature
        // derived from the logged-in user's key.
        paramMap.put("sign", SyridexApp.defaultSign);

        String bp = PackageUtil.mapParamToString(paramMap);
        // Every task here posts to the same mainQuery.do endpoint; only the actionName parameter
        // tells the server which query to run.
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

            CommentPageAndInfo commentData = new CommentPageAndInfo();
            // The whole reply text, not a data sub-field, is mapped onto CommentPageAndInfo, so
            // the bean is matched against top-level keys.
            commentData = JsonUtil.parseJson2Object(result, CommentPageAndInfo.class);
            requestResult.datas.put("commentData", commentData);
        } else {

            // On any non-success code the server's msg replaces the generic status text; getString
            // throws if msg is missing, and the message is then not posted from here.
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
