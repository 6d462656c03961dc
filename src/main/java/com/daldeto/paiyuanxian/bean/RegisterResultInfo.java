/*
 * Holds the result of registration: the login key and the user's basic info, exposed through
 * getters only.
 */
package com.daldeto.paiyuanxian.bean;

/**注册结果
 */
public class RegisterResultInfo {

	// 登录key
	private String key;
	// 用户基本信息
	private BaseUserInfo baseInfo;

	public String getKey() {
		return key;
	}

	public BaseUserInfo getBaseInfo() {
		return baseInfo;
	}
}
