/*
 * Describes one seat by position, ids and status. Equality and hash use only rowId, columnId, row
 * and column, so seatNo, status and loveIndex are ignored when seats are compared or kept in hash
 * sets. Seats left at the defaults of -1 and empty ids all compare equal.
 */
package com.daldeto.paiyuanxian.seat;

/**
 * 座位信息
 */
public class SeatInfo {

	public String seatNo;

	/**
	 * 行数
	 */
	public int row = -1;

	/**
	 * 列数
	 */
	public int column = -1;

	/**
	 * 行ID
	 */
	public String rowId = "";

	/**
	 * 列ID
	 */
	public String columnId = "";

	/**
	 * 座位使用情况
	 */
	public int status = 1;

	public int loveIndex = -1;

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof SeatInfo) {
			SeatInfo another = (SeatInfo) o;
			if (rowId.equals(another.rowId) && columnId.equals(another.columnId)
					&& row == another.row && column == another.column) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public int hashCode() {
		return (rowId + "," + columnId + "," + row + "," + column).hashCode();
	}

	@Override
	public String toString() {
		return "rowId" + rowId + " columnId" + columnId + " row" + row
				+ " column" + column;
	}
}
