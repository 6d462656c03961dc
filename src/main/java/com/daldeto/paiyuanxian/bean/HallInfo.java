/*
 * Seat layout of one hall for one show, holding the grid size, the seat rows and the seats already
 * taken.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**影厅座位信息
 */
public class HallInfo {

	// 场次ID
	private String showId;
	// 影厅名称
	private String hallName;
	// 最大行号
	private int maxRownum;
	// 最大列号
	private int maxColumn;
	// 座位行
	private ArrayList<SeatRow> row = new ArrayList<SeatRow>();
	// 已售或锁定的座位
	private ArrayList<InvalidSeat> seat = new ArrayList<InvalidSeat>();

	public String getShowId() {
		return showId;
	}

	public String getHallName() {
		return hallName;
	}

	public int getMaxRownum() {
		return maxRownum;
	}

	public int getMaxColumn() {
		return maxColumn;
	}

	/**
	 * Both lists start empty, so getRow and getSeat return an empty list rather than null unless
	 * something replaces them.
	 */
	public ArrayList<SeatRow> getRow() {
		return row;
	}

	public ArrayList<InvalidSeat> getSeat() {
		return seat;
	}
}
