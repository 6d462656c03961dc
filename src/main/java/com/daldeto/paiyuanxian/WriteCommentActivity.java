/*
 * Lets a signed-in user post a text comment of up to 140 characters for the movie named by the
 * "movie_id" extra. The text watcher keeps a remaining-character counter current, and the send
 * button validates the text. sendCommentData then either submits it through WriteCommentTask or
 * first sends the user to LoginActivity. The task reports back through eventHandler, which shows
 * the result and, on success, closes the screen with RESULT_OK. After a login attempt,
 * onActivityResult retries the send, and back closes with RESULT_CANCELED.
 */
package com.daldeto.paiyuanxian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.ScoreData;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.WriteCommentTask;
import com.daldeto.paiyuanxian.util.CommonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.UIUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * @ClassName: WriteCommentActivity
 * @Description: 写评论类
 */
public class WriteCommentActivity extends BaseActivity {

    private ImageButton btnBack;
    private Button btnSendComment;
    private EditText etComment;
    private String movie_id;

    /**
     * Shows how many of the 140 characters remain; e.g. 25 typed gives 115. It uses tvWordNum,
     * which onCreate assigns before attaching the watcher.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int number = s.toString().length();
            tvWordNum.setText(new StringBuilder().append(140 - number).toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextView tvWordNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_write_comment);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(backClickListener);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.issue_title);
        btnSendComment = (Button) findViewById(R.id.btnSend);
        btnSendComment.setOnClickListener(sendCommentClickListener);
        tvWordNum = (TextView) findViewById(R.id.tvWordNum);
        etComment = (EditText) findViewById(R.id.etComment);
        etComment.addTextChangedListener(textWatcher);
        CommonUtil.textFilter(this, etComment, 140, null);
        // Focuses the editor and asks the input method to show the keyboard so typing can start at
        // once.
        etComment.setFocusable(true);
        etComment.setFocusableInTouchMode(true);
        etComment.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) etComment.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etComment, 0);
        // Null if the caller sent no movie_id; it is passed unchanged as movieId.
        movie_id = getIntent().getStringExtra("movie_id");
    }

    /**
     * Created on the main thread while the activity is constructed, so the task's messages are
     * handled on the UI thread.
     */
    private Handler eventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpTask.REQUEST_WRITE_COMMENT: {
                    RequestResult requestResult = (RequestResult) msg.obj;
                    if (requestResult.type == HttpTask.STATUS_SUCCESS) {
                        // A success result is expected to carry scoreFlag. The bonus toast appears
                        // and the stored score grows only when scoreFlag is "1" and scoreData is
                        // present; e.g. a score of 5 shows 5 in the toast and adds "5".
                        String scoreFlag = requestResult.datas.get("scoreFlag").toString();
                        ScoreData scoreData = (ScoreData) requestResult.datas.get("scoreData");
                        if (scoreFlag.equals("1") && scoreData != null) {
                            showToastShort(String.format("评论成功，奖励%d积分", scoreData.getScore()));
                            LoginUtils.plusScore(context, new StringBuilder().append(scoreData.getScore()).toString());
                        } else {
                            showToastShort(String.format("评论成功!"));
                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // On failure the returned message is shown and the screen stays open for
                        // another try.
                        UIUtil.showMessageText(context, requestResult.message);
                    }
                }

                default:
                    break;
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    /**
     * @Description: 发布按钮的点击事件, 对数据进行校验
     */
    private View.OnClickListener sendCommentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Empty text is rejected first; the length check then enforces the same 140 limit the
            // counter shows.
            if (TextUtils.isEmpty(etComment.getText().toString())) {
                UIUtil.showMessageText(context, "请输入内容！");
            } else if (etComment.getText().toString().length() > 140) {
                UIUtil.showMessageText(context, "字数超出140的限制");
            } else {
                sendCommentData();
            }
        }
    };

    /**
     * @Method: sendCommentData
     * @Description: 发布评论,如果用户未登录,请求用户登录, 如已登录,提交数据
     */
    private void sendCommentData() {
        HttpTask httpTask = new WriteCommentTask(this, eventHandler, true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Login state is read from a static flag on SyridexApp. When the user is not logged in,
        // nothing is sent and LoginActivity is opened with request code 0.
        if (!SyridexApp.isAccountLogined) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, 0);
        } else {
            params.put("movieId", movie_id);
            params.put("userAccount", LoginUtils.getValueByKey(context, "uid"));
            // The time is sent as a Date object, taken at the moment the comment is submitted.
            params.put("currentDate", Calendar.getInstance().getTime());
            params.put("content", etComment.getText().toString());
            httpTask.request(params);

        }

    }

    /**
     * @Description: 获取登录后的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are ignored and only the login flag decides whether to resend,
        // so a successful login posts whatever text is still in the editor.
        if (SyridexApp.isAccountLogined) {
            sendCommentData();
        } else {
            UIUtil.showMessageText(context, "您取消登陆操作，亲~需要登陆才能发表评论");

        }
    }

}
