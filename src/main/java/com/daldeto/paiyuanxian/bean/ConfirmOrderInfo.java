/*
 * Carries the values for confirming a seat order as public fields with no accessors, and is
 * Serializable so the whole set can be passed along as one object.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;

/**确认订单所需数值
 *
 */
public class ConfirmOrderInfo implements Serializable {
	public String seatId;
	public String showId;
	public String cinemaName;
	public String movieName;
	public String movieType;
	public String movieFormat;
	public String hallName;
	public String seatTicket;
	public int ticketCount;
	public double singlePrice;
	/**
	 * Stored on its own and never computed here from singlePrice and ticketCount.
	 */
	public double allPrice;
	public String movieTime;
	public String seatNo;
	public long currentTime;
	
}
