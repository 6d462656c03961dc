/*
 * Pairs one page of SeatOrderInfo entries with its CommonPage paging data.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**订单分页数据
 *
 */
public class SeatOrderPage {

	/**
	 * Explicit no-argument constructor that sets nothing, so both fields start as null.
	 */
	public SeatOrderPage() {

	}


	private CommonPage page;
	private ArrayList<SeatOrderInfo> data;
	public CommonPage getPage() {
		return page;
	}
	public void setPage(CommonPage page) {
		this.page = page;
	}
	public ArrayList<SeatOrderInfo> getData() {
		return data;
	}
	public void setData(ArrayList<SeatOrderInfo> data) {
		this.data = data;
	}

}
