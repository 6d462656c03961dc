/*
 * Read-only cinema record that is Serializable, so a whole instance can be put into an Intent or
 * Bundle extra.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;

/**影院信息
 */
public class CinemaInfo implements Serializable {

	// 影院ID
	private int id;
	// 影院名称
	private String name;
	// 地址
	private String address;
	// 电话
	private String phone;
	// 纬度
	private String latitude;
	// 经度
	private String longitude;
	// 售卖类型 1:选座 2:兑换券 3:选座和兑换券 4:只有排期
	private int sellFlag;
	// 排期列表的售卖类型
	private int isFlag;
	// 是否有团购 1:有
	private int isBuy;
	// 距离(米)
	private int distance;
	// 最低售价
	private String salePrice;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Coordinates stay strings, so a caller that needs numbers must parse them.
	 */
	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	/**
	 * sellFlag uses the codes 1 to 4 listed on the field; no other value is handled here.
	 */
	public int getSellFlag() {
		return sellFlag;
	}

	public int getIsFlag() {
		return isFlag;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public int getDistance() {
		return distance;
	}

	public String getSalePrice() {
		return salePrice;
	}
}
