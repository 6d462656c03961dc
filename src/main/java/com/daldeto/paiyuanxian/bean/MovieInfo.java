/*
 * Holds the read-only data for one entry in the movie lists and the detail page: title, rating,
 * crew, synopsis, release date, several image links and two lists of stills. The class is
 * Serializable, and so is MovieImageData, so a whole MovieInfo can be serialized with its still
 * lists. Only type is numeric. Rating, length and date are kept as strings, so callers that need
 * numbers must parse them.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**电影信息
 */
public class MovieInfo implements Serializable {

	// 电影ID
	private String id;
	// 类型 1:推广 2:电影
	private int type;
	// 片名
	private String title;
	// 评分
	private String ratingScore;
	// 一句话简介
	private String filmDesc;
	// 放映类型 2D/3D/IMAX
	private String filmType;
	// 海报
	private String posterLink;
	// 缩略图
	private String thumbnailLink;
	// 详情缩略图
	private String thumbnailImg;
	// 专题页地址
	private String toppicLink;
	// 预告片地址
	private String link;
	// 导演
	private String director;
	// 主演
	private String mainCharacter;
	// 类型
	private String genre;
	// 片长
	private String movieLength;
	// 地区
	private String issueArea;
	// 剧情
	private String movieSynopsis;
	// 上映日期
	private String releaseDate;
	// 剧照缩略图
	private ArrayList<MovieImageData> imageData;
	// 剧照大图
	private ArrayList<MovieImageData> bigData;

	public String getId() {
		return id;
	}

	/**
	 * Compare against ints: 1 marks a promotion entry and 2 a real movie. The other fields may
	 * matter only for type 2.
	 */
	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getRatingScore() {
		return ratingScore;
	}

	public String getFilmDesc() {
		return filmDesc;
	}

	public String getFilmType() {
		return filmType;
	}

	/**
	 * posterLink, thumbnailLink and thumbnailImg are three separate image fields. Choose the one
	 * that matches the screen rather than treating them as interchangeable.
	 */
	public String getPosterLink() {
		return posterLink;
	}

	public String getThumbnailLink() {
		return thumbnailLink;
	}

	public String getThumbnailImg() {
		return thumbnailImg;
	}

	public String getToppicLink() {
		return toppicLink;
	}

	public String getLink() {
		return link;
	}

	public String getDirector() {
		return director;
	}

	public String getMainCharacter() {
		return mainCharacter;
	}

	public String getGenre() {
		return genre;
	}

	public String getMovieLength() {
		return movieLength;
	}

	public String getIssueArea() {
		return issueArea;
	}

	public String getMovieSynopsis() {
		return movieSynopsis;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	/**
	 * These are the thumbnail stills. Pair each one with its large image from getBigData by
	 * comparing md5, not by list position.
	 */
	public ArrayList<MovieImageData> getImageData() {
		return imageData;
	}

	public ArrayList<MovieImageData> getBigData() {
		return bigData;
	}
}
