/*
 * Read-only film comment: who wrote it and what it says.
 */
package com.daldeto.paiyuanxian.bean;

/**影评信息
 */
public class CommentInfo {

	// 评论人
	private String userAccount;
	// 评论内容
	private String content;

	public String getUserAccount() {
		return userAccount;
	}

	public String getContent() {
		return content;
	}
}
