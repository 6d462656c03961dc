/*
 * Holds the values for an order payment page as private fields with getters and setters, and is
 * Serializable so it can be passed as one object.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;

/**订单支付页面所需数值
 *
 */
public class OrderPayInfo implements Serializable{
	
	private String orderId;
	private double amount;
	private String mobile;
	/**
	 * A long with no unit defined here; nothing counts it down or checks it against zero.
	 */
	private long remainingTime;
	private String showId;
	/**
	 * The field is spelled signlePrice, and its getter and setter follow that spelling, so
	 * renaming any of them means renaming all three.
	 */
	private double signlePrice;
	private int seatNum;
	/**
	 * A String here, whereas TimeData keeps its isExchange flag as an int, so values moving
	 * between the two need converting.
	 */
	private String isExchange;
	
	
	public String getIsExchange() {
		return isExchange;
	}
	public void setIsExchange(String isExchange) {
		this.isExchange = isExchange;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public long getRemainingTime() {
		return remainingTime;
	}
	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}
	public String getShowId() {
		return showId;
	}
	public void setShowId(String showId) {
		this.showId = showId;
	}
	public double getSignlePrice() {
		return signlePrice;
	}
	public void setSignlePrice(double signlePrice) {
		this.signlePrice = signlePrice;
	}
	public int getSeatNum() {
		return seatNum;
	}
	public void setSeatNum(int seatNum) {
		this.seatNum = seatNum;
	}
	
	
}
