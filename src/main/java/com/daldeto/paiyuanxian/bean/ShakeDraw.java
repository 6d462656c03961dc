/*
 * Holds the result of one shake draw: the prize name, a win flag ("2" for a win, "1" for no win)
 * and the points deducted, kept as a string.
 */
package com.daldeto.paiyuanxian.bean;

/**摇一摇抽奖结果
 */
public class ShakeDraw {

	// 奖品名称
	private String presentName;
	// 是否中奖 1:未中奖 2:中奖
	private String letteryFlag;
	// 扣除积分
	private String score;

	public String getPresentName() {
		return presentName;
	}

	public String getLetteryFlag() {
		return letteryFlag;
	}

	/**
	 * letteryFlag and score are the only writable fields, so they can be changed after the object
	 * is built. The prize name cannot.
	 */
	public void setLetteryFlag(String letteryFlag) {
		this.letteryFlag = letteryFlag;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
