/*
 * Holds the bonus points awarded, as a plain int.
 */
package com.daldeto.paiyuanxian.bean;

/**奖励积分
 */
public class ScoreData {

	// 积分
	private int score;

	public int getScore() {
		return score;
	}
}
