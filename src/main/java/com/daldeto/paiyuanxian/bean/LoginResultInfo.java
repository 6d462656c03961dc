/*
 * Holds a login result: user ID, a boolean flag, a key, and nested BaseUserInfo and ExtendInfo
 * objects, each with a getter and setter.
 */
package com.daldeto.paiyuanxian.bean;

public class LoginResultInfo {

	private String uid;
	/**
	 * Defaults to false when the source never sets it.
	 */
	private boolean old;

	private String key;
	/**
	 * Both nested objects stay null until set; callers must check before reading their fields.
	 */
	private BaseUserInfo baseInfo;
	private ExtendInfo extendInfo;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public BaseUserInfo getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(BaseUserInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	public ExtendInfo getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(ExtendInfo extendInfo) {
		this.extendInfo = extendInfo;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isOld() {
		return old;
	}

	public void setOld(boolean old) {
		this.old = old;
	}

}
