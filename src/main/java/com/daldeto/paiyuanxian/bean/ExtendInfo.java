/*
 * Holds a user's extended profile as String fields with getters and setters, including three
 * separately stored image URLs. It carries no logic: every value, even ones that look numeric,
 * boolean or date-like, is kept as text.
 */
package com.daldeto.paiyuanxian.bean;

public class ExtendInfo {

	/**
	 * Kept as text with no date parsing, so any format the source supplies passes through
	 * unchanged.
	 */
	private String birthday;
	private String bloodType;
	/**
	 * Province and city IDs are Strings, so callers compare them as text rather than numbers.
	 */
	private String provinceId;
	private String myTag;
	private String constellation;
	private String sex;
	/**
	 * A String rather than a boolean, so callers must compare its text; no allowed values are
	 * defined here.
	 */
	private String isPortrait;
	private String cityId;
	private String lifeStatus;
	private String maritalStatus;
	/**
	 * The three URL fields are set and read independently, and nothing checks that any of them is
	 * present.
	 */
	private String url_35_35;
	private String url_50_50;
	private String url_80_80;

	/**
	 * Declared apart from the profile fields; LoginResultInfo also has a uid, and nothing keeps
	 * the two in step.
	 */
	private String uid;
	

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getBloodType() {
		return bloodType;
	}
	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}
	public String getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public String getMyTag() {
		return myTag;
	}
	public void setMyTag(String myTag) {
		this.myTag = myTag;
	}
	public String getConstellation() {
		return constellation;
	}
	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getIsPortrait() {
		return isPortrait;
	}
	public void setIsPortrait(String isPortrait) {
		this.isPortrait = isPortrait;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getLifeStatus() {
		return lifeStatus;
	}
	public void setLifeStatus(String lifeStatus) {
		this.lifeStatus = lifeStatus;
	}
	public String getMaritalStatus() {
		return maritalStatus;
	}
	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	public String getUrl_35_35() {
		return url_35_35;
	}
	public void setUrl_35_35(String url_35_35) {
		this.url_35_35 = url_35_35;
	}
	public String getUrl_50_50() {
		return url_50_50;
	}
	public void setUrl_50_50(String url_50_50) {
		this.url_50_50 = url_50_50;
	}
	public String getUrl_80_80() {
		return url_80_80;
	}
	public void setUrl_80_80(String url_80_80) {
		this.url_80_80 = url_80_80;
	}

}
