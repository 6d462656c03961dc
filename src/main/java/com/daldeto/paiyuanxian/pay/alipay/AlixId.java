/*
 * Request codes for payment: 1 for paying, 2 for the install check.
 */
package com.daldeto.paiyuanxian.pay.alipay;

final public class AlixId {
	public static final int BASE_ID = 0x00;
	
	// 支付
	public static final int RQF_PAY = BASE_ID + 1;
	
	// 支付宝网页检测是否安装
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
