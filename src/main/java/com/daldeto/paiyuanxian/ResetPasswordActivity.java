/*
 * Resets an account password by phone: the user enters an 11-character number, requests an SMS
 * code, then submits the code with a new password. Clicks go through onClick to getCode or
 * resetPassword, and each checks the input before starting an HttpTask whose result comes back as
 * a Message to eventHandler. A shared Timer runs a 60-second countdown on the code button and
 * keeps the phone field locked meanwhile. The countdown ending, a failed code request, a valid
 * submit and onDestroy all stop it.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.paiyuanxian.http.core.GetCodeTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.ResetPasswordTask;
import com.daldeto.paiyuanxian.view.EditWithClearText;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置密码
 * 
 */
public class ResetPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Disabled while the countdown runs, so the number cannot change after a code has been
     * requested for it.
     */
    private EditText mEtPhone;// 手机号码
    private Button mBtnGetCode;// 获取验证码
    private EditWithClearText mEtCode;// 验证码
    private EditWithClearText mEtPasswordPhone;// 新密码
    private Button mBtnRegisterByPhone;// 重置密码按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reset_password);
        // Must follow setContentView, because initView looks up every widget in the inflated
        // layout.
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.title_reset_password));
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // The casts rely on these ids holding these widget types in the layout; a mismatch throws
        // ClassCastException when the screen opens.
        this.mEtPhone = (EditText) findViewById(R.id.et_phone);
        this.mEtCode = (EditWithClearText) findViewById(R.id.et_verify_code);
        this.mEtPasswordPhone = (EditWithClearText) findViewById(R.id.et_password);
        this.mBtnRegisterByPhone = (Button) findViewById(R.id.btn_register);
        this.mBtnGetCode = (Button) findViewById(R.id.btn_timing);

        this.mBtnRegisterByPhone.setOnClickListener(this);
        this.mBtnGetCode.setOnClickListener(this);
    }

    /**
     * 重置密码输入校验
     */
    private void resetPassword() {
        // Checks run in order and only the first failure is shown; for example "1380013800" (10
        // characters) gives tips_right_phone even if the code is also empty. Only the length is
        // checked, not whether the characters are digits.
        String phone = this.mEtPhone.getText().toString().trim();
        String verifyCode = this.mEtCode.getText().toString().trim();
        String password = this.mEtPasswordPhone.getText().toString().trim();
        if ("".equals(phone)) {
            showToastLong(R.string.tips_input_phone);
        } else if (phone.length() != 11) {
            showToastLong(R.string.tips_right_phone);
        } else if ("".equals(verifyCode)) {
            showToastLong(R.string.tips_input_code);
        } else if ("".equals(password) || password.length() < 6) {
            showToastLong(R.string.tips_no_password);
        } else {
            // Stopping the countdown here means its last tick never runs, so the phone field and
            // the code button are unlocked here instead.
            if (timer != null) {
                timer.cancel();
                timer = null;
                mEtPhone.setEnabled(true);
                mBtnGetCode.setEnabled(true);
                mBtnGetCode.setSelected(false);
                mBtnGetCode.setText(getString(R.string.tx_get_code));
            }
            startResetPassword(phone, verifyCode, password);
        }
    }

    /**
     * 开始重置密码请求
     * 
     * @param phone 手机号码
     * @param verifyCode 验证码
     * @param password 密码
     */
    private void startResetPassword(String phone, String verifyCode, String password) {
        // The result is posted to eventHandler with what set to REQUEST_RESET_PASSWORD.
        HttpTask rpTask = new ResetPasswordTask(this, eventHandler, true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("smsCode", verifyCode);
        params.put("newPassword", password);
        rpTask.request(params);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = this.mEtPhone.getText().toString().trim();
        if ("".equals(phone)) {
            showToastLong(R.string.tips_input_phone);
        } else if (phone.length() != 11) {
            showToastLong(R.string.tips_right_phone);
        } else {
            // Locking the field and button before the request stops repeated taps from sending
            // more codes until the countdown or a failure unlocks them.
            this.mEtPhone.setEnabled(false);
            this.mBtnGetCode.setEnabled(false);
            this.mBtnGetCode.setSelected(true);
            startTiming();
            getVerifyCode(phone);
        }
    }

    /**
     * 获取验证码（HTTP请求）
     * 
     * @param phone 手机号码
     */
    private void getVerifyCode(String phone) {
        HttpTask gcTask = new GetCodeTask(this, eventHandler, false);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("smsType", 3);
        gcTask.request(params);
    }

    /**
     * 定时器处理
     */
    private Timer timer;

    /**
     * Any earlier timer is cancelled first, so two countdowns never write to the button at once.
     */
    private void startTiming() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            // The counter lives inside the task. The first tick, after 10 ms, shows 60 and leaves
            // 59. Ticks follow every 1000 ms, and the 61st tick, about 60 s in, finds 0 and resets
            // the button.
            private int time = 60;

            @Override
            public void run() {
                // Timer ticks run on a background thread, so view changes are moved onto the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time > 0) {
                            mBtnGetCode.setText(time + "秒后重新获取");
                            time--;
                        } else {
                            mEtPhone.setEnabled(true);
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setSelected(false);
                            mBtnGetCode.setText(getString(R.string.tx_get_code));
                            // The timer is cancelled but not set to null, so later checks still
                            // find it and cancel it again, which a Timer ignores.
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                });
            }
        }, 10, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:// 重置密码
                resetPassword();
                break;
            case R.id.btn_timing:// 获取验证码
                getCode();
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求结果处理
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpTask.REQUEST_RESET_PASSWORD:// 重置密码返回
                    RequestResult requestResultOfAccount =
                            (RequestResult) msg.obj;
                    // A failure shows the server's message and keeps the screen open; a success
                    // confirms, plays the transition and closes the screen.
                    if (requestResultOfAccount.type != HttpTask.STATUS_SUCCESS) {
                        showToastLong(requestResultOfAccount.message);
                    } else {
                        showToastLong(R.string.tips_reset_password);
                        onGoTransition();
                        finish();
                    }
                    break;

                case HttpTask.REQUEST_GET_CODE:// 获取验证码返回
                    RequestResult requestResult = (RequestResult) msg.obj;
                    // Only a failure unlocks the phone field and stops the countdown, so the user
                    // can retry at once; a successful send leaves the countdown running.
                    if (requestResult.type != HttpTask.STATUS_SUCCESS) {
                        showToastLong(R.string.tips_get_code_fail);
                        mEtPhone.setEnabled(true);
                        mBtnGetCode.setEnabled(true);
                        mBtnGetCode.setSelected(false);
                        mBtnGetCode.setText(getString(R.string.tx_get_code));
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from touching views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
