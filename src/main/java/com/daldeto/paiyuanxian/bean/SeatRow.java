/*
 * Holds one seat row as text fields and an int row number, with getters and setters only.
 */
package com.daldeto.paiyuanxian.bean;

public class SeatRow {
	/**
	 * Several seat values may sit in these String fields, but nothing here splits or parses them.
	 */
	private String seatNoArr;

	private String seatNo;

	/**
	 * The row number is an int, while rowId is a String; they are set independently and not
	 * checked against each other.
	 */
	private int rowNum;

	private String rowId;

	private String columnIds;

	private String loveIndex;

	public String getSeatNoArr() {
		return seatNoArr;
	}

	public void setSeatNoArr(String seatNoArr) {
		this.seatNoArr = seatNoArr;
	}

	public String getSeatNo() {
		return seatNo;
	}

	public void setSeatNo(String seatNo) {
		this.seatNo = seatNo;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getColumnIds() {
		return columnIds;
	}

	public void setColumnIds(String columnIds) {
		this.columnIds = columnIds;
	}

	public String getLoveIndex() {
		return loveIndex;
	}

	public void setLoveIndex(String loveIndex) {
		this.loveIndex = loveIndex;
	}

}
