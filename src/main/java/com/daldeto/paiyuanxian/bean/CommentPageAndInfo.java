/*
 * Pairs one page of film comments with its page number and page count.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**影评分页数据
 */
public class CommentPageAndInfo {

	private ArrayList<CommentInfo> data;
	private CommonPage page;

	public ArrayList<CommentInfo> getData() {
		return data;
	}

	public CommonPage getPage() {
		return page;
	}
}
