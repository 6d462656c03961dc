/*
 * Holds one coupon schedule entry as private fields with getters and setters, and is Serializable
 * so it can be passed as one object. The two prices are separate doubles and nothing here relates
 * them or checks their range.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;

/**兑换券场次信息值对象
 */
public class CouponScheduleInfo implements Serializable {
	
	//票号
	private String ticketNo;
	//票的名字 
	private String ticketName;
	//影院价格
	private double cinemaPrice;
	//销售价格
	private double salePrice;
	//产品的数量
	private int productSize;
	//卖光时间
	private String hotSellEnd;
	//卖光描述
	private String webMemo;
	
	
	
	/**
	 * Returns the stored double unchanged; with no setter call it is 0.0, the Java default for an
	 * unset double field.
	 */
	public double getCinemaPrice() {
		return cinemaPrice;
	}
	public void setCinemaPrice(double cinemaPrice) {
		this.cinemaPrice = cinemaPrice;
	}
	public String getTicketNo() {
		return ticketNo;
	}
	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}
	public String getTicketName() {
		return ticketName;
	}
	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}
	public double getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}
	/**
	 * Defaults to 0 when never set; nothing here treats 0 or a negative count specially.
	 */
	public int getProductSize() {
		return productSize;
	}
	public void setProductSize(int productSize) {
		this.productSize = productSize;
	}
	/**
	 * Stored as a String, so no time comparison is made here.
	 */
	public String getHotSellEnd() {
		return hotSellEnd;
	}
	public void setHotSellEnd(String hotSellEnd) {
		this.hotSellEnd = hotSellEnd;
	}
	public String getWebMemo() {
		return webMemo;
	}
	public void setWebMemo(String webMemo) {
		this.webMemo = webMemo;
	}
	
	

}
