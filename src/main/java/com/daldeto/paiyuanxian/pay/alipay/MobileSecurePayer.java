/*
 * Starts a payment through AlixPayService on a background thread. A static flag allows only one
 * payment at a time. The raw result string is posted back to the caller's handler with the what
 * code chosen by the caller; ResultChecker can then parse it.
 */
package com.daldeto.paiyuanxian.pay.alipay;

import android.content.Context;
import android.os.Handler;

import com.alipay.android.app.AlixPayService;

/**
 * 调用支付宝安全支付服务进行支付
 */
public class MobileSecurePayer {

	// 同一时间只允许一笔支付
	private static boolean sPaying = false;

	/**
	 * 把完整的订单信息交给安全支付服务，在后台线程等待结果，结果串
	 * (resultStatus={...};memo={...};result={...})作为what消息的obj发给callback
	 * @return false 已有支付在进行，本次未发起
	 */
	public boolean pay(final String orderInfo, final Handler callback, final int what, final Context context) {
		// The check and the set happen in one block on the class lock, so two callers cannot both
		// see false and start paying.
		synchronized (MobileSecurePayer.class) {
			if (sPaying) {
				return false;
			}
			sPaying = true;
		}
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					result = AlixPayService.pay(orderInfo);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					synchronized (MobileSecurePayer.class) {
						sPaying = false;
					}
				}
				// Sent even when the call threw, in which case obj is null. The handler must check
				// for null before parsing.
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}.start();
		return true;
	}
}
