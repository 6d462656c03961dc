/*
 * Mutable record of one activity, with its name, dates, main image and a list of tag images; the
 * dates are kept as strings.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**活动信息
 */
public class HuoDongInfo {

	// 活动ID
	private String id;
	// 活动名称
	private String name;
	// 摘要
	private String summary;
	// 描述
	private String description;
	// 状态
	private String status;
	// 开始日期
	private String startDate;
	// 结束日期
	private String endDate;
	// 活动图片
	private String imageLink;
	// 标签图片
	private ArrayList<HuoDongTagPic> tagArray;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * summary has a setter but no getter, so nothing in this class reads it back.
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * status is likewise only set and never read within this class.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	/**
	 * Returns the list itself, so changes the caller makes show up in this object.
	 */
	public ArrayList<HuoDongTagPic> getTagArray() {
		return tagArray;
	}

	public void setTagArray(ArrayList<HuoDongTagPic> tagArray) {
		this.tagArray = tagArray;
	}
}
