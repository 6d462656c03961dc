/*
 * Read-only coupon order record that is Serializable, so it can travel whole in an Intent or
 * Bundle extra.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;

/**兑换券订单信息
 */
public class CouponOrderPayInfo implements Serializable {

	// 订单号
	private String orderNo;
	// 支付金额
	private String payAmount;
	// 手机号
	private String mobile;
	// 影院名称
	private String cinemaName;
	// 产品类型 1:2D 2:3D 3:3.4D 4:IMAX 5:点卡
	private int productSize;
	// 有效期
	private String hotsellEnd;
	// 下单时间
	private String orderTime;
	// 兑换码
	private String ticketCode;
	// 使用说明
	private String webMemo;

	public String getOrderNo() {
		return orderNo;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	/**
	 * Codes 1 to 5 map to the labels on the field; CouponOrderAdapter shows an empty label for any
	 * other value.
	 */
	public int getProductSize() {
		return productSize;
	}

	public String getHotsellEnd() {
		return hotsellEnd;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getTicketCode() {
		return ticketCode;
	}

	public String getWebMemo() {
		return webMemo;
	}
}
