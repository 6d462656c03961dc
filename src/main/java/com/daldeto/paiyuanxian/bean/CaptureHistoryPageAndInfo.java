/*
 * Pairs one page of capture history entries with its page number and page count.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**拍照历史分页数据
 */
public class CaptureHistoryPageAndInfo {

	private ArrayList<CaptureHistoryInfo> data;
	private CommonPage page;

	public ArrayList<CaptureHistoryInfo> getData() {
		return data;
	}

	public CommonPage getPage() {
		return page;
	}
}
