/*
 * Base for background requests whose results reach the caller as Android Messages on
 * resultHandler. When notifyEnabled is set, which the constructor does, onPreExecute posts message
 * 0 to uiHandler and onPostExecute posts message 1. Subclasses supply computeResult for the
 * background step and handleResponse for parsing. dispatch, which HttpUtil.uploadImage calls,
 * routes status 100 to handleResponse and status 101 to a fixed error text, and turns parse
 * failures into code 102. Every message dispatch sends has messageWhat as its what and carries a
 * TaskResult that points back at this task.
 */
package com.talrelor.ad.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONException;

public abstract class RequestTask extends BaseTask {
    /**
     * Copied into the what of every message dispatch sends. It is not assigned in this class, so
     * it stays 0 unless a subclass sets it.
     */
    protected int messageWhat;
    protected HashMap params;
    protected ProgressDialog progressDialog = null;
    private boolean notifyEnabled = false;
    protected String message = "";
    public HashMap statusMessages = new HashMap();
    protected Handler uiHandler = new RequestHandler(this);
    protected Handler resultHandler;
    protected Context context;

    public RequestTask(Context context, Handler resultHandler) {
        this.notifyEnabled = true;
        this.resultHandler = resultHandler;
        this.context = context;
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // The keys are boxed Integers, as are the codes that dispatch looks up.
        // dispatch relies on entries 101 and 102.
        this.statusMessages.clear();
        this.statusMessages.put(200, "成功");
        this.statusMessages.put(400, "参数错误");
        this.statusMessages.put(101, "您的网络出错啦！请检查网络是否连通");
        this.statusMessages.put(102, "系统返回失败，请您稍后再试。");
    }

    /**
     * Calls show only when the dialog is not already showing. Any exception from show is printed
     * and then ignored.
     */
    static void showProgressDialog(RequestTask task) {
        if (task.progressDialog != null && !task.progressDialog.isShowing()) {
            try {
                task.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void dismissProgressDialog(RequestTask task) {
        try {
            if (task.progressDialog != null) {
                task.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setMessage(CharSequence message) {
        this.progressDialog.setMessage(message);
    }

    @Override
    protected final void onPreExecute() {
        if (this.notifyEnabled) {
            this.uiHandler.sendEmptyMessage(0);
        }
        super.onPreExecute();
    }

    /**
     * Final, so subclasses override computeResult instead. The base version returns null.
     */
    @Override
    protected final Object doInBackground() {
        return computeResult();
    }

    protected Integer computeResult() {
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (this.notifyEnabled) {
            this.uiHandler.sendEmptyMessage(1);
        }
        super.onPostExecute(result);
    }

    /**
     * Null is replaced by an empty map, so later reads of params need no null check.
     */
    public void setParams(HashMap params) {
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap();
        }
    }

    /**
     * Statuses other than 100 and 101 send nothing, so resultHandler gets no message for them. For
     * 100, handleResponse is responsible for sending the message. If it throws, code 102 and its
     * text are sent instead.
     */
    public void dispatch(int status, String statusMessage, String body) {
        Message message = new Message();
        message.what = this.messageWhat;
        TaskResult result = new TaskResult();
        result.task = this;
        switch (status) {
            case 100:
                try {
                    handleResponse(message, result, body);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    result.code = 102;
                    result.text = (String) this.statusMessages.get(result.code);
                    message.obj = result;
                    this.resultHandler.sendMessage(message);
                    return;
                }
            case 101:
                try {
                    result.code = 101;
                    result.text = (String) this.statusMessages.get(result.code);
                    message.obj = result;
                    this.resultHandler.sendMessage(message);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    result.code = 102;
                    result.text = (String) this.statusMessages.get(result.code);
                    message.obj = result;
                    this.resultHandler.sendMessage(message);
                    return;
                }
            default:
                return;
        }
    }

    protected abstract void handleResponse(Message message, TaskResult taskResult, String body) throws JSONException;
}
