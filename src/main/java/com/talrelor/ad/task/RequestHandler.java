/*
 * A Handler bound to the main looper that passes message codes from one RequestTask to
 * RequestTask's static dialog helpers. Whatever thread posts the message, the dialog is shown or
 * dismissed on the UI thread.
 */
package com.talrelor.ad.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * RequestTask的界面Handler：0 显示进度框，1 关闭进度框
 */
public class RequestHandler extends Handler {
    private final RequestTask task;

    public RequestHandler(RequestTask task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                RequestTask.showProgressDialog(task);
                break;
            case 1:
                RequestTask.dismissProgressDialog(task);
                break;
            // Any code other than 0 or 1 is ignored.
            default:
                break;
        }
    }
}
