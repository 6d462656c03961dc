/*
 * Fixed server URL, plugin file name and client package name used by the Alipay payment flow.
 */
package com.daldeto.paiyuanxian.pay.alipay;

public class PartnerConfig {

	public static final String ALIPAY_SERVER_URL = "https://msp.alipay.com/x.htm";
	public static final String ALIPAY_PLUGIN_NAME = "alipay_msp_20121018.apk";
	public static final String ALIPAY_MSP_PACKAGE_NAME = "com.alipay.android.app";

}
