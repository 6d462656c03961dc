/*
 * Mutable holder for the uid, nickname and access token returned by a third-party authorization;
 * every field starts as null.
 */
package com.daldeto.paiyuanxian.umengsocial;

/**
 * 第三方（QQ、新浪微博）授权登录得到的用户信息
 */
public class CooperationLoginResult {
	private String uid;
	private String nickName;
	private String accessToken;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
