/*
 * Describes one gift ticket: IDs, names, a code, a usable time window, description, level and a
 * list of ImageData. It is Serializable and overrides toString to produce JSON-like text.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;
import java.util.List;

public class PersentDetail implements Serializable{

	/** 赠票ID, number,赠票对应兑换券展示
	 */
	private String presentId;

	/** 赠票名称, string
	 */
	private String presentName;
	
	/**
	 * Has a getter and setter like the other fields and appears in toString.
	 */
	private String shakeName;

	/** 赠票公司名称, string
	 */
	private String compName;

	/** 验证码, string
	 */
	private String exchangeCode;

	/** 可使用时间区间开始, dateTime
	 */
	private String excStartTime;

	/** 可使用时间区间结束, dateTime
	 */
	private String excEndTime;

	/** 赠票对应shakeDetail.记录详情-兑换-赠品-说明内容, string
	 */
	private String description;

	/** 等级名称, string
	 */
	private String levelName;
	
	/**
	 * Stays null until set; toString prints it with the list's own toString.
	 */
	private List<ImageData>  imageData;

	public String getShakeName() {
		return shakeName;
	}

	public void setShakeName(String shakeName) {
		this.shakeName = shakeName;
	}

	public List<ImageData> getImageData() {
		return imageData;
	}

	public void setImageData(List<ImageData> imageData) {
		this.imageData = imageData;
	}

	public String getPresentId() {
		return presentId;
	}

	public void setPresentId(String presentId) {
		this.presentId = presentId;
	}

	public String getPresentName() {
		return presentName;
	}

	public void setPresentName(String presentName) {
		this.presentName = presentName;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public String getExcStartTime() {
		return excStartTime;
	}

	public void setExcStartTime(String excStartTime) {
		this.excStartTime = excStartTime;
	}

	public String getExcEndTime() {
		return excEndTime;
	}

	public void setExcEndTime(String excEndTime) {
		this.excEndTime = excEndTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	/**
	 * Builds text by concatenation without escaping, so the result is valid JSON only when no
	 * value contains a quote or backslash. A null String field shows as "null" inside quotes; for
	 * example presentId null gives {"presentId":"null",...}. imageData goes in unquoted, so null
	 * gives "imageData":null and a list becomes its elements' toString output inside square
	 * brackets.
	 */
	@Override
	public String toString() {
		return "{\"presentId\":\"" + presentId + "\""
				+",\"presentName\":\"" + presentName + "\""
				+",\"shakeName\":\"" + shakeName + "\""
				+",\"compName\":\"" + compName + "\""
				+",\"exchangeCode\":\"" + exchangeCode + "\""
				+",\"excStartTime\":\"" + excStartTime + "\""
				+",\"excEndTime\":\"" + excEndTime + "\""
				+",\"description\":\"" + description + "\""
				+",\"levelName\":\"" + levelName +  "\""
				+ ",\"imageData\":" + imageData +  "}";
	}

}
