/*
 * Describes a seat-selection ticket order end to end. It covers the show (movie, cinema, hall,
 * date, time, seats), the money (count, unit price, total), the ticket code, status, time left to
 * pay, and coupon details. It is Serializable and read-only.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;

/**选座订单信息
 */
public class SeatOrderInfo implements Serializable {

	// 订单号
	private String orderNo;
	// 场次号
	private String seqNo;
	// 片名
	private String movieName;
	// 影院名称
	private String cinemaName;
	// 影厅名称
	private String hallName;
	// 放映日期
	private String showDate;
	// 放映时间
	private String showTime;
	// 座位
	private String seatInfo;
	// 张数
	private int count;
	// 单价
	private double salePrice;
	// 总价
	private double amount;
	// 手机号
	private String mobile;
	// 取票码
	private String ticketCode;
	// 订单状态 1,5:待支付 2:失效 3:失败 4:成功 6:出票中 其他:已退款
	private int orderStatus;
	// 剩余支付时间(毫秒)
	private long residueLong;
	// 是否可用兑换券 1:可以
	private String isExchange;
	// 已用兑换券
	private String couponCode;
	// 提示信息
	private String msg;

	public String getOrderNo() {
		return orderNo;
	}

	public String getSeqNo() {
		return seqNo;
	}

	public String getMovieName() {
		return movieName;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public String getHallName() {
		return hallName;
	}

	public String getShowDate() {
		return showDate;
	}

	public String getShowTime() {
		return showTime;
	}

	public String getSeatInfo() {
		return seatInfo;
	}

	public int getCount() {
		return count;
	}

	public double getSalePrice() {
		return salePrice;
	}

	/**
	 * amount is stored on its own. It is not computed here from salePrice and count, so show this
	 * value rather than recomputing it.
	 */
	public double getAmount() {
		return amount;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTicketCode() {
		return ticketCode;
	}

	/**
	 * Several codes map to one state: both 1 and 5 mean waiting for payment, and any code outside
	 * 1 to 6 means refunded. Code new checks with that mapping, not with a simple range.
	 */
	public int getOrderStatus() {
		return orderStatus;
	}

	/**
	 * Given in milliseconds. Divide by 1000 before showing seconds in a countdown.
	 */
	public long getResidueLong() {
		return residueLong;
	}

	/**
	 * A string flag: only "1" allows a coupon to be used.
	 */
	public String getIsExchange() {
		return isExchange;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public String getMsg() {
		return msg;
	}
}
