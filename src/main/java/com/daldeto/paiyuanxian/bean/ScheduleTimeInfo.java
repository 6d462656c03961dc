/*
 * Holds the schedule of one film in a cinema: the film's id, name and poster, plus a list of
 * FilmTime entries grouped by date.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**影院中一部电影的排期
 */
public class ScheduleTimeInfo {

	// 电影ID
	private String filmId;
	// 片名
	private String filmName;
	// 海报
	private String img;
	// 按日期的排期
	private ArrayList<FilmTime> filmValue;

	public String getFilmId() {
		return filmId;
	}

	public String getFilmName() {
		return filmName;
	}

	public String getImg() {
		return img;
	}

	/**
	 * Each element is a FilmTime for one date. The list may be null if none was filled in.
	 */
	public ArrayList<FilmTime> getFilmValue() {
		return filmValue;
	}
}
