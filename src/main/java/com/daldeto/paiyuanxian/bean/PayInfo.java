/*
 * Holds the payment instructions for one order. The channel code picks client payment, web payment
 * or no payment. It also carries the base64 order content with its signature, and a url for web
 * payment. channelCode and payUrl can be both read and set. payOrderId can only be set, and
 * content and sign can only be read.
 */
package com.daldeto.paiyuanxian.bean;

/**支付信息
 */
public class PayInfo {

	// 支付单号
	private String payOrderId;
	// 支付方式 1:支付宝客户端 2:网页支付 3:无需支付
	private String channelCode;
	// 订单内容(base64)
	private String content;
	// 签名
	private String sign;
	// 网页支付地址
	private String payUrl;

	public void setPayOrderId(String payOrderId) {
		this.payOrderId = payOrderId;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getContent() {
		return content;
	}

	public String getSign() {
		return sign;
	}

	/**
	 * Needed only when the channel code is "2", web payment.
	 */
	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
}
