/*
 * Pairs one page of coupon order entries with its CommonPage paging data.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

public class CouponOrder {
	
	/**
	 * Starts as null until setData is called; getData returns whatever list was set, including
	 * null.
	 */
	private ArrayList<CouponOrderPayInfo> data;
	private CommonPage page;
	public CommonPage getPage() {
		return page;
	}
	public void setPage(CommonPage page) {
		this.page = page;
	}
	public ArrayList<CouponOrderPayInfo> getData() {
		return data;
	}
	public void setData(ArrayList<CouponOrderPayInfo> data) {
		this.data = data;
	}
}
