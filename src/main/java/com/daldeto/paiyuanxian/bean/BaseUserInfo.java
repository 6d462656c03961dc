/*
 * Plain holder for a user's profile, with every field, score included, kept as a string.
 */
package com.daldeto.paiyuanxian.bean;

/**用户基本信息
 */
public class BaseUserInfo {

	// 用户ID
	private String uid;
	// 闪号
	private String shanNumber;
	// 手机号
	private String phone;
	// 邮箱
	private String email;
	// 用户名
	private String name;
	// 昵称
	private String nickname;
	// 积分
	private String score;
	// 账号来源 1:本站 2:新浪微博 3:QQ
	private String createFrom;
	// 密码(md5),第三方登录时返回
	private String password;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getShanNumber() {
		return shanNumber;
	}

	public void setShanNumber(String shanNumber) {
		this.shanNumber = shanNumber;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getScore() {
		return score;
	}

	/**
	 * Score is text, so any arithmetic needs the caller to parse it first.
	 */
	public void setScore(String score) {
		this.score = score;
	}

	public String getCreateFrom() {
		return createFrom;
	}

	public void setCreateFrom(String createFrom) {
		this.createFrom = createFrom;
	}

	/**
	 * Password has a getter but no setter, so within this class it can only be read after
	 * something outside fills it.
	 */
	public String getPassword() {
		return password;
	}
}
