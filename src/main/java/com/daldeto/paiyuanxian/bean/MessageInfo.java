/*
 * Carries one message and exposes only its id, through a read-only getter.
 */
package com.daldeto.paiyuanxian.bean;

/**消息
 */
public class MessageInfo {

	// 消息ID
	private String id;

	public String getId() {
		return id;
	}
}
