/*
 * Paging state holding the current page and the total pages, both read-only.
 */
package com.daldeto.paiyuanxian.bean;

/**分页信息
 */
public class CommonPage {

	// 当前页
	private int pageNo;
	// 总页数
	private int totalPage;

	public int getPageNo() {
		return pageNo;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
