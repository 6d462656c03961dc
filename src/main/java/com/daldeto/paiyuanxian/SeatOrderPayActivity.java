/*
 * Runs the payment screen for a seat order passed in by Intent. It shows the order, counts down
 * the time left to pay, and lets the user add exchange coupon codes that lower the amount. It then
 * sends a pay request whose reply picks the payment route. Coupon checks and pay requests go
 * through HTTP tasks that report back to eventHandler, while the in-app payer reports to
 * mPayHandler. The set of accepted codes in mCouponCodes drives both the amount on the pay button
 * and the amount sent to the server, and the origin passed as "from" decides which blocks are
 * visible and where finishSelf leads once payment ends.
 */
package com.daldeto.paiyuanxian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.PayInfo;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.daldeto.paiyuanxian.http.core.CouponVerificationTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.PayOrderTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.pay.alipay.MobileSecurePayHelper;
import com.daldeto.paiyuanxian.pay.alipay.MobileSecurePayer;
import com.daldeto.paiyuanxian.pay.alipay.ResultChecker;
import com.daldeto.paiyuanxian.util.Base64Decoder;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.view.CustomToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SeatOrderPayActivity extends BaseActivity {

    /**
     * Request code for the WAP payment screen started in payByAlipayWap; onActivityResult ignores
     * it and reacts only to ACT_RESULT_CODE_PAY.
     */
    public static final int ACT_REQUEST_CODE_PAY = 0x14C;
    /**
     * Result code that onActivityResult treats as the end of payment, after which finishSelf runs.
     */
    public static final int ACT_RESULT_CODE_PAY = 0x14D;

    /**
     * Codes matched against the channel code in the server's pay reply: app payment, WAP payment,
     * or an order settled by coupons.
     */
    public static final String PAY_TYPE_CODE_APP = "1";
    public static final String PAY_TYPE_CODE_WAP = "2";
    public static final String PAY_TYPE_CODE_COUPON = "3";

    /**
     * Channel names sent in the pay request, chosen from whichever radio button is checked.
     */
    public static final String PAY_CHANNEL_CODE_ALIPAY_APP = "ali_app_pay";
    public static final String PAY_CHANNEL_CODE_ALIPAY_WAP = "ali_wap_pay";
    private TextView tvTitle;
    private Timer mTimer;
    /**
     * Order shown and paid here; set once in initData and read by every pricing and request
     * method.
     */
    private SeatOrderInfo seatOrderInfo;
    private TextView tvMovieName;
    private TextView tvMovieType;
    private TextView tvCinemaName;
    private TextView tvPlayTime;
    private TextView tvSeatNum;
    private TextView tvTotalPrice;
    private TextView tvItemCoupon;
    private Button btnPayOrder;
    private TextView tvPayTime;

    private RadioButton rbtnZFB_APP;
    private RadioButton rbtnZFB_WAP;
    private EditText etCoupon;
    private TextView tvCheckCoupon;
    private LinearLayout layoutCouponCode;

    /**
     * Last code read from the coupon input; checkCouponSuccess stores this field, so it must still
     * hold the submitted code when the verification reply arrives.
     */
    private String mCouponCode = null;
    /**
     * Accepted coupon codes, each stored as both key and value so the map works as a set; its size
     * sets the amount due.
     */
    private HashMap<String, String> mCouponCodes = new HashMap<String, String>();

    private View layoutOderHeader;
    private View layoutTotalPrice;
    private LinearLayout layoutCoupon;
    private LinearLayout layoutItemCoupon;

    /**
     * Name of the screen that opened this one, read from the "from" extra.
     */
    private String mFrom;

    /**
     * Cleared by the countdown once it reaches zero; gotoPay refuses to send a request while it is
     * false.
     */
    private boolean isPayable = true;

    /**
     * Receives the result of the in-app payer; what 1 matches the value passed to msp.pay in
     * payByALipayMSP, and the string result is parsed by handleALipayMSPResult.
     */
    private Handler mPayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String ret = "";
            switch (msg.what) {
                case 1: {
                    pd.dismiss();
                    ret = (String) msg.obj;
                    handleALipayMSPResult(ret);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives replies from the coupon and pay HTTP tasks on the UI thread, with the result object
     * carried in msg.obj.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            RequestResult result = null;
            switch (msg.what) {
                // A successful coupon check calls checkCouponSuccess, which records the code still
                // held in mCouponCode; a failure shows the server message.
                case HttpTask.REQUEST_COUPON_VERIFICATION:
                    result = (RequestResult) msg.obj;
                    if (result.type == HttpTask.STATUS_SUCCESS) {
                        checkCouponSuccess();
                    } else {
                        handleError(result);
                    }
                    break;

                // In this branch the PayInfo in result.datas chooses the route: app payment, a WAP
                // page, or, for coupon orders, a success toast whose dismissal leaves the screen.
                // A channel code matching none of the three does nothing.
                case 48:
                    result = (RequestResult) msg.obj;
                    if (result.type == 200) {
                        PayInfo payInfo = (PayInfo) result.datas.get("payInfo");


                        String channelCode = payInfo.getChannelCode();
                        if (PAY_TYPE_CODE_APP.equals(channelCode)) {

                            payByALipayMSP(payInfo);

                        } else if (PAY_TYPE_CODE_WAP.equals(channelCode)) {
                            String payUrl = payInfo.getPayUrl();
                            payByAlipayWap(payUrl);
                        } else if (PAY_TYPE_CODE_COUPON.equals(channelCode)) {

                            CustomToast cToast = CustomToast.makeToast(SeatOrderPayActivity.this, getResources().getDrawable(R.drawable.icon_tips_success),
                                    "支付成功", "请留意短信通知", "#ffffff", 3000);
                            cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    finishSelf();
                                }

                            });
                            cToast.show(btnPayOrder);

                        }
                    } else {
                        // Any other result type shows the server message and keeps the user on the
                        // screen, so the pay button can be pressed again.
                        CustomToast cToast = CustomToast.makeToast(SeatOrderPayActivity.this, getResources().getDrawable(R.drawable.icon_tips_wrone),
                                "支付失败", result.message, "#ffffff", 5000);
                        cToast.show(btnPayOrder);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seat_order_pay);
        initView();
        initData();
    }

    private void initView() {
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.tx_title_order_pay);
        etCoupon = (EditText) findViewById(R.id.etCoupon);

        tvPayTime = (TextView) findViewById(R.id.tvPayTime);
        tvMovieName = (TextView) findViewById(R.id.tvMovieName);
        tvMovieType = (TextView) findViewById(R.id.tvMovieType);
        tvCinemaName = (TextView) findViewById(R.id.tvCinemaName);
        tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
        tvSeatNum = (TextView) findViewById(R.id.tvSeatNum);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvItemCoupon = (TextView) findViewById(R.id.tvItemCoupon);
        rbtnZFB_APP = (RadioButton) findViewById(R.id.rb_pay_zfb_app);
        rbtnZFB_WAP = (RadioButton) findViewById(R.id.rb_pay_zfb_wap);
        // The app option starts selected, so gotoPay sends the app channel unless the user picks
        // WAP.
        rbtnZFB_APP.setChecked(true);

        btnPayOrder = (Button) findViewById(R.id.btnPayOrder);
        // The activity itself handles both clicks; see onClick.
        btnPayOrder.setOnClickListener(this);
        tvCheckCoupon = (TextView) findViewById(R.id.tvCheckCoupon);
        tvCheckCoupon.setOnClickListener(this);

        layoutCouponCode = (LinearLayout) findViewById(R.id.layoutCouponCode);

        layoutOderHeader = findViewById(R.id.layoutOderHeader);

        layoutCoupon = (LinearLayout) findViewById(R.id.layoutCoupon);

        layoutTotalPrice = findViewById(R.id.layoutTotalPrice);

        layoutItemCoupon = (LinearLayout) findViewById(R.id.layoutItemCoupon);

    }

    /**
     * Reads the order from the Intent; without it the screen shows a toast and closes before any
     * timer starts.
     */
    private void initData() {
        seatOrderInfo = (SeatOrderInfo) getIntent().getSerializableExtra("seatOrderInfo");
        mFrom = getIntent().getStringExtra("from");

        if (seatOrderInfo == null) {
            showToastLong("数据丢失，请重试.");
            onBackPressed();
        } else {

            // The order submission path shows the total price block in place of the order header
            // and coupon item, and the seat order path does the opposite. Any other origin keeps
            // the visibility set in the layout.
            if ("OrderSubmitActivity".equals(mFrom)) {
                layoutOderHeader.setVisibility(View.GONE);
                layoutTotalPrice.setVisibility(View.VISIBLE);
                layoutItemCoupon.setVisibility(View.GONE);

            } else if ("SeatOrderActivity".equals(mFrom)) {
                layoutOderHeader.setVisibility(View.VISIBLE);
                layoutTotalPrice.setVisibility(View.GONE);
                layoutItemCoupon.setVisibility(View.VISIBLE);
            }

            // Placeholder text until the first timer tick, about 10 ms later, replaces it with the
            // real remaining time.
            tvPayTime.setText("剩余时间 15:00");// 支付剩余时间默认15分钟

            btnPayOrder.setText(String.format("支付 ￥%.1f", seatOrderInfo.getAmount()));
            tvMovieName.setText(seatOrderInfo.getMovieName());
            tvCinemaName.setText(seatOrderInfo.getCinemaName() + " " + seatOrderInfo.getHallName());
            tvPlayTime.setText(seatOrderInfo.getShowDate() + " " + seatOrderInfo.getShowTime());
            tvSeatNum.setText(String.format("%d张 （%s）", seatOrderInfo.getCount(), seatOrderInfo.getSeatInfo()));
            tvItemCoupon.setText(seatOrderInfo.getCouponCode());
            tvTotalPrice.setText("￥ " + seatOrderInfo.getAmount() + "");


            // The coupon entry block appears only when the order's exchange flag is "1";
            // submitCoupon also checks this visibility.
            if ("1".equals(seatOrderInfo.getIsExchange())) {
                layoutCoupon.setVisibility(View.VISIBLE);
            } else {
                layoutCoupon.setVisibility(View.GONE);
            }

            isPayable = true;

            // The remaining time arrives in milliseconds and is truncated to whole seconds, e.g.
            // 900500 ms gives 900 s.
            int timeSec = (int) (seatOrderInfo.getResidueLong() / 1000);

            startTiming(timeSec);


        }
    }

    /**
     * Starts a once-a-second countdown from the given seconds, cancelling any earlier timer first
     * so two never tick at once. Each tick moves to the UI thread, shows the current value, then
     * decrements it. When the shown value is zero or less, it marks the order unpayable and stops.
     * Starting from 2, the label shows 2, then 1, then the expired text.
     */
    private void startTiming(final int time) {
        stopTiming();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            private int mtime = time;

            @Override
            public void run() {
                SeatOrderPayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvPayTime.setText(getRemainingTime(mtime));
                        if (mtime <= 0) {
                            isPayable = false;//到时间不能支付
                            stopTiming();
                        } else {
                            mtime--;
                        }

                    }
                });
            }

        }, 10, 1000);
    }

    /**
     * Cancels and drops the timer; with no timer it does nothing, so both onBackPressed and
     * onDestroy can call it.
     */
    private void stopTiming() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Formats seconds for the countdown label. Above 60 it shows minutes and zero-padded seconds,
     * e.g. 125 gives min 2, sec 5 and "剩余时间2:05". From 1 to 60 it shows the bare number, e.g. 60
     * gives "剩余时间60", and zero or less gives the expired text.
     */
    private String getRemainingTime(int time) {
        String remain = "";
        if (time > 60) {
            int min = time / 60;
            int sec = time % 60;
            if (sec < 10) {
                remain = "剩余时间" + min + ":0" + sec;
            } else {
                remain = "剩余时间" + min + ":" + sec;
            }
        } else if (time > 0 && time <= 60) {
            remain = "剩余时间" + time;
        } else {
            remain = "订单已过期";
        }
        return remain;
    }

    /**
     * Handles the coupon check button. When as many codes as tickets are already held, it only
     * warns; otherwise it reads the trimmed input. An empty input with the coupon block hidden
     * goes straight to checkCouponSuccess without a server call, and every other case goes to the
     * verification request.
     */
    private void submitCoupon() {
        if (mCouponCodes.size() >= seatOrderInfo.getCount()) {
            CustomToast cToast = CustomToast.makeToast(SeatOrderPayActivity.this, getResources().getDrawable(R.drawable.icon_tips_wrone),
                    "温馨提示", "您最多只能使用" + seatOrderInfo.getCount() + "张通兑券", "#ffffff", 3000);
            cToast.show(btnPayOrder);
        } else {
            mCouponCode = etCoupon.getText().toString().trim();
            if (TextUtils.isEmpty(mCouponCode) && layoutCoupon.getVisibility() == View.GONE) {
                checkCouponSuccess();

            } else {
                submitCouponCodeTask(mCouponCode);
            }
        }
    }

    /**
     * Rejects an empty code, or a code already in mCouponCodes, with a toast. Otherwise it posts a
     * verification request for this user and show; the reply reaches eventHandler and, on success,
     * checkCouponSuccess.
     */
    private void submitCouponCodeTask(final String mCouponCode) {
        if (TextUtils.isEmpty(mCouponCode)) {
            showToastLong(R.string.tx_coupon_tips3);
        } else {
            if (mCouponCodes.containsKey(mCouponCode)) {
                CustomToast cToast = CustomToast.makeToast(SeatOrderPayActivity.this, getResources().getDrawable(R.drawable.icon_tips_wrone),
                        "提交失败", "该券号已使用过：" + mCouponCode, "#ffffff", 3000);
                cToast.show(btnPayOrder);
            } else {
                HttpTask couponVerificationTask = new CouponVerificationTask(this, eventHandler, true);
                couponVerificationTask.setProgressMsg("券号验证中，请稍候...");
                couponVerificationTask.setProgressCancelable(false);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
                params.put("showId", seatOrderInfo.getSeqNo());
                params.put("couponCode", mCouponCode);
                couponVerificationTask.request(params);
            }
        }
    }

    /**
     * Sends the pay request only while the countdown has not expired. The amount comes from
     * getOrderAmount, so it already reflects accepted coupons. The reply is handled in
     * eventHandler, which picks the payment route.
     */
    private void gotoPay() {

        if (!isPayable) {
            showToastLong("抱歉，支付时间已过期，此订单无效.");
        } else {


            HttpTask payOrderTask = new PayOrderTask(this, eventHandler, true);
            payOrderTask.setProgressMsg("订单验证中，请稍候...");
            payOrderTask.setProgressCancelable(false);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
            params.put("orderId", seatOrderInfo.getOrderNo());
            params.put("amount", getOrderAmount());
            params.put("mobile", seatOrderInfo.getMobile());
            params.put("bussinessType", "ticket_type");
            if (rbtnZFB_APP.isChecked()) {
                params.put("channelCode", PAY_CHANNEL_CODE_ALIPAY_APP);
            } else if (rbtnZFB_WAP.isChecked()) {
                params.put("channelCode", PAY_CHANNEL_CODE_ALIPAY_WAP);
            }


            // Coupon codes are sent only when at least one was accepted, joined by getCouponStr.
            if (mCouponCodes.size() > 0) {

                String couponCodeStr = getCouponStr(mCouponCodes);

                params.put("couponCode", couponCodeStr);
            }

            payOrderTask.request(params);
        }
    }

    /**
     * Joins the map values with commas by prefixing each value with a comma and then removing the
     * first one, so values A and B give ",A,B" and then "A,B". HashMap iteration order is not
     * fixed, so the codes may come out in any order.
     */
    private String getCouponStr(HashMap<String, String> mCouponCodes) {
        String couponStr = "";
        Iterator iter = mCouponCodes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object val = entry.getValue();
            couponStr += "," + val;
        }
        return couponStr.replaceFirst(",", "");
    }

    /**
     * 支付宝MSP支付
     */
    private void payByALipayMSP(final PayInfo payInfo) {
        // If the payer app is present, the Base64-decoded order content is joined with "&" to the
        // quoted sign and an RSA sign_type, then handed to the payer, whose result later arrives
        // in mPayHandler. If it is absent, the helper's install flow runs instead and nothing is
        // paid.
        String content = "";
        String signString = "";
        String signType = "";
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
        boolean retValue = mspHelper.isMSPExist();
        if (retValue) {
            content = Base64Decoder.decode(payInfo.getContent());
            signString = "sign=\"" + payInfo.getSign() + "\"";
            signType = "sign_type=\"RSA\"";
            /**
             * 完整的符合支付宝参数规范的订单信息
             */
            String strTotal = content + "&" + signString + "&" + signType;

            MobileSecurePayer msp = new MobileSecurePayer();

            boolean bRet = msp.pay(strTotal, mPayHandler, 1, this);

            // Only a true return puts up the non-cancelable wait message; a false return just
            // shows a toast.
            if (bRet) {
                pd.setMessage("启用支付服务...");
                pd.setCancelable(false);
                pd.show();
            } else {
                showToastLong("支付中，请稍候...");
            }
        } else {
            mspHelper.installMSP();
        }
    }

    /**
     * Opens the pay URL in WebViewActivity with type 3 and waits for a result; onActivityResult
     * closes this screen when ACT_RESULT_CODE_PAY comes back.
     */
    private void payByAlipayWap(final String payUrl) {

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "支付宝WAP支付");
        intent.putExtra("url", payUrl);
        intent.putExtra("type", 3);
        startActivityForResult(intent, ACT_REQUEST_CODE_PAY);

    }

    private void handleALipayMSPResult(String ret) {

        try {
            // 返回格式: resultStatus={...};memo={...};result={...}
            String resultStatus = "resultStatus={";

            // The status is the text between the end of "resultStatus={" and the start of
            // "};memo=". For "resultStatus={9000};memo={};result={...}", the start is the marker
            // index plus 14 and the slice is "9000". A null reply or a missing marker throws here
            // and lands in the catch block.
            int imemoStart = ret.indexOf("resultStatus=");
            imemoStart += resultStatus.length();
            String memoStart = "};memo=";
            int imemoEnd = ret.indexOf(memoStart);
            String status = ret.substring(imemoStart, imemoEnd);

            ResultChecker resultChecker = new ResultChecker(ret);
            String resultInfo = resultChecker.getSuccess();

            // Success needs both the status "9000" and a success value of "true" from
            // ResultChecker. Every outcome, failures included, closes the screen through
            // finishSelf when its toast is dismissed.
            if ("9000".equals(status)) {

                if ("true".equalsIgnoreCase(resultInfo)) {

                    CustomToast cToast = CustomToast.makeToast(this, getResources().getDrawable(R.drawable.icon_tips_success),
                            "支付成功", "请留意短信通知", "#ffffff", 3000);
                    cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            finishSelf();
                        }
                    });
                    cToast.show(btnPayOrder);
                } else {
                    CustomToast cToast = CustomToast.makeToast(this, getResources().getDrawable(R.drawable.icon_tips_wrone),
                            "支付失败", "交易状态码:" + status, "#ffffff", 5000);
                    cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            finishSelf();
                        }
                    });
                    cToast.show(btnPayOrder);
                }

            } else {

                CustomToast cToast = CustomToast.makeToast(this, getResources().getDrawable(R.drawable.icon_tips_wrone),
                        "支付失败", "交易状态码:" + status, "#ffffff", 5000);
                cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        finishSelf();
                    }
                });
                cToast.show(btnPayOrder);
            }


        } catch (Exception e) {

            // A parsing failure tells the user to look up the order in the order list, then closes
            // the screen the same way.
            CustomToast cToast = CustomToast.makeToast(this, getResources().getDrawable(R.drawable.icon_tips_wrone),
                    "提示", "交易异常，请到#我的订单#中查询交易状态.", "#ffffff", 5000);
            cToast.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    finishSelf();
                }
            });
            cToast.show(btnPayOrder);
        }


    }

    /**
     * Records mCouponCode as accepted, adds its row and reprices the pay button, so the field must
     * still hold the code that was submitted. The input is cleared last so the next code can be
     * typed.
     */
    private void checkCouponSuccess() {
        mCouponCodes.put(mCouponCode, mCouponCode);

        addCouponItem(mCouponCode);

        btnPayOrder.setText(String.format("支付 ￥%.1f", getOrderAmount()));
        CustomToast cToast = CustomToast.makeToast(SeatOrderPayActivity.this, getResources().getDrawable(R.drawable.icon_tips_success),
                "提交成功", "已抵消相应金额", "#ffffff", 3000);
        cToast.show(btnPayOrder);
        etCoupon.setText("");
    }

    /**
     * Computes the amount due from the number of accepted coupons. None gives the order amount,
     * fewer than the ticket count charges the remaining tickets at the sale price, and as many or
     * more gives zero. With 3 tickets at 40 and one coupon it returns (3 - 1) * 40 = 80.
     */
    private double getOrderAmount() {
        double amount = seatOrderInfo.getAmount();
        if (mCouponCodes.size() == 0) {
            amount = seatOrderInfo.getAmount();
        } else if (mCouponCodes.size() > 0 && mCouponCodes.size() < seatOrderInfo.getCount()) {
            amount = (seatOrderInfo.getCount() - mCouponCodes.size()) * seatOrderInfo.getSalePrice();
        } else if (mCouponCodes.size() >= seatOrderInfo.getCount()) {
            amount = 0;
        }
        return amount;
    }

    /**
     * Adds a removable row for an accepted code, showing the sale price it covers rounded to whole
     * units. Deleting the row drops the code from mCouponCodes and reprices the button. The
     * container stays visible even after its last row is gone.
     */
    private void addCouponItem(final String couponCode) {
        final View item = getLayoutInflater().inflate(R.layout.layout_coupon_item, null);
        TextView tvCouponCode = (TextView) item.findViewById(R.id.tv_coupon_code);
        TextView tvCouponPrice = (TextView) item.findViewById(R.id.tv_coupon_price);
        tvCouponCode.setText(couponCode);
        tvCouponPrice.setText(String.format("抵值%.0f", seatOrderInfo.getSalePrice()));
        Button btnCouponDelete = (Button) item.findViewById(R.id.btn_coupon_delete);
        btnCouponDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutCouponCode.removeView(item);
                if (mCouponCodes.containsKey(couponCode)) {
                    mCouponCodes.remove(couponCode);
                    int size = mCouponCodes.size();
                    btnPayOrder.setText(String.format("支付 ￥%.1f", getOrderAmount()));
                }

            }
        });
        layoutCouponCode.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutCouponCode.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the server message of a failed coupon check.
     */
    private void handleError(RequestResult requestResult) {
        String message = requestResult.message;
        CustomToast cToast = CustomToast.makeToast(SeatOrderPayActivity.this, getResources().getDrawable(R.drawable.icon_tips_wrone),
                "提交失败", message, "#ffffff", 5000);
        cToast.show(btnPayOrder);
    }

    /**
     * Asks before leaving. Confirming calls onBackPressed, which also stops the countdown, while
     * "继续支付" only closes the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle("提示");
        dialog.setMessage("现在要取消支付吗？");
        dialog.setCancelable(true);
        dialog.setPositiveButton("马上取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });

        dialog.setNegativeButton("继续支付", null);
        dialog.create().show();
    }

    /**
     * Leaves the screen after payment ends. From the order submission screen it first opens
     * SeatOrderActivity; from SeatOrderActivity it sets result 302 for the caller; any other
     * origin just goes back.
     */
    private void finishSelf() {

        if ("OrderSubmitActivity".equals(mFrom)) {
            Intent intent = new Intent();
            intent.setClass(this, SeatOrderActivity.class);
            startActivity(intent);
            onBackPressed();
        } else if ("SeatOrderActivity".equals(mFrom)) {
            setResult(302);
            onBackPressed();
        } else {

            onBackPressed();

        }
    }

    /**
     * Stops the countdown before leaving so no tick updates a closing screen.
     */
    @Override
    public void onBackPressed() {
        stopTiming();
        super.onBackPressed();
    }

    /**
     * Stops the countdown here as well, for when the screen is destroyed without going back.
     */
    @Override
    protected void onDestroy() {
        stopTiming();
        super.onDestroy();
    }

    /**
     * Routes the two clicks registered in initView after the base handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnPayOrder:
                gotoPay();
                break;

            case R.id.tvCheckCoupon:
                submitCoupon();
                break;
        }
    }

    /**
     * The back key is consumed and opens the same confirmation dialog as the on-screen back
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the result code is checked: ACT_RESULT_CODE_PAY from any started screen ends payment
     * through finishSelf, and other codes leave the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case ACT_RESULT_CODE_PAY:
                finishSelf();
                break;
        }
    }
}
