/*
 * Pairs one page of activities with its page number and page count.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**活动分页数据
 */
public class HuoDongPageAndInfo {

	private ArrayList<HuoDongInfo> data;
	private CommonPage page;

	public ArrayList<HuoDongInfo> getData() {
		return data;
	}

	public CommonPage getPage() {
		return page;
	}
}
