/*
 * Stores four String values for a Weibo login session: access token, expiration, user ID and
 * refresh token.
 */
package com.daldeto.paiyuanxian.bean;

public class SinaWeboBean {

	private String accessTokenKey;

	/**
	 * Kept as a String, so nothing here decides whether the token has expired.
	 */
	private String expirationDateKey;

	private String userIDKey;
	
	/**
	 * Stored and returned unchanged; nothing here uses it to renew the access token.
	 */
	private String refresh_token;

	public String getAccessTokenKey() {
		return accessTokenKey;
	}

	public void setAccessTokenKey(String accessTokenKey) {
		this.accessTokenKey = accessTokenKey;
	}

	public String getExpirationDateKey() {
		return expirationDateKey;
	}

	public void setExpirationDateKey(String expirationDateKey) {
		this.expirationDateKey = expirationDateKey;
	}

	public String getUserIDKey() {
		return userIDKey;
	}

	public void setUserIDKey(String userIDKey) {
		this.userIDKey = userIDKey;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

}
