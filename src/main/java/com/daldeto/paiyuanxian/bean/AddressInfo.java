/*
 * Holds one delivery address record as eight String fields with plain getters and setters, and
 * implements Serializable so the whole record can be written and read as one object. No field is
 * parsed, trimmed or validated, so null or empty values are stored and returned exactly as given.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;

/**收货地址值对象
 * 
 *
 */
public class AddressInfo implements Serializable{

	/**
	 * Identifier of this record; nothing here enforces uniqueness or a non-null value.
	 */
	private String receId;
	private String appUserId;
	private String receName;
	private String receAddress;
	private String recePhone;
	private String receCode;
	/**
	 * Both timestamps stay raw text; nothing here parses them or checks that updateTime is not
	 * earlier than createTime.
	 */
	private String createTime;
	private String updateTime;
	public String getReceId() {
		return receId;
	}
	public void setReceId(String receId) {
		this.receId = receId;
	}
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public String getReceName() {
		return receName;
	}
	public void setReceName(String receName) {
		this.receName = receName;
	}
	public String getReceAddress() {
		return receAddress;
	}
	public void setReceAddress(String receAddress) {
		this.receAddress = receAddress;
	}
	public String getRecePhone() {
		return recePhone;
	}
	public void setRecePhone(String recePhone) {
		this.recePhone = recePhone;
	}
	public String getReceCode() {
		return receCode;
	}
	public void setReceCode(String receCode) {
		this.receCode = receCode;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	
}
