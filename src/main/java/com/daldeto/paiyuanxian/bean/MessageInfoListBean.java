/*
 * Groups the messages of one type. The type is kept as a numeric code in a string, and the entries
 * come as a list of MessageInfo.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**某类消息的列表
 */
public class MessageInfoListBean {

	// 消息类型 1:系统 2:奖品 3:商家 4:摇一摇
	private String type;
	private ArrayList<MessageInfo> data;

	public String getType() {
		return type;
	}

	public ArrayList<MessageInfo> getData() {
		return data;
	}
}
