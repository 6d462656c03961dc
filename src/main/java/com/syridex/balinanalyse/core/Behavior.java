/*
 * Record for one queued user behavior: the row id, the behavior JSON text and the upload status.
 * The status has only a getter here and starts at 0.
 */
package com.syridex.balinanalyse.core;

/**
 * 本地队列中的一条用户行为：behavior为行为JSON，status为上传状态（0 未上传）
 */
public class Behavior {

	private int id;
	private String behavior;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBehavior() {
		return behavior;
	}

	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}

	public int getStatus() {
		return status;
	}
}
