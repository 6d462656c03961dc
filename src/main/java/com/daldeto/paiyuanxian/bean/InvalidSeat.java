/*
 * Holds the seats in one row that are sold or locked: the row id plus the column ids of that row,
 * joined into one string with |.
 */
package com.daldeto.paiyuanxian.bean;

/**一行中已售或锁定的座位
 */
public class InvalidSeat {

	// 行号
	private String rowId;
	// 列号,以|分隔
	private String columnIds;

	public String getRowId() {
		return rowId;
	}

	public String getColumnIds() {
		return columnIds;
	}
}
