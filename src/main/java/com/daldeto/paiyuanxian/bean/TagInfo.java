/*
 * Holds one item under a tag, with an int type and three separate data slots for a movie, an
 * activity or a score.
 */
package com.daldeto.paiyuanxian.bean;

/** 标签下的信息
 *
 */
public class TagInfo {

	private MovieInfo movieData;

	private HuoDongInfo activityData;
	
	private ScoreData scoreData;

	/**
	 * Defaults to 0; nothing here enforces which data slot is filled for a given type, so more
	 * than one or none may be set.
	 */
	private int type;
	
	
	public ScoreData getScoreData() {
		return scoreData;
	}

	public void setScoreData(ScoreData scoreData) {
		this.scoreData = scoreData;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public MovieInfo getMovieData() {
		return movieData;
	}

	public void setMovieData(MovieInfo movieData) {
		this.movieData = movieData;
	}

	public HuoDongInfo getActivityData() {
		return activityData;
	}

	public void setActivityData(HuoDongInfo activityData) {
		this.activityData = activityData;
	}

}
