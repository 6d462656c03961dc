/*
 * Holds one page of the user's prizes: the list of MyPrizeInfo entries together with the page
 * object returned by getPage.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**我的奖品分页数据
 */
public class MyExchangePageAndInfo {

	private ArrayList<MyPrizeInfo> data;
	private CommonPage page;

	public ArrayList<MyPrizeInfo> getData() {
		return data;
	}

	public CommonPage getPage() {
		return page;
	}
}
