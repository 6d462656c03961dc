package com.daldeto.paiyuanxian.config;

/**
 * 应用程序使用的意图常量
 */
public class IntentValues {
	/** 影院接口的传值 影院ID号 */
	public static final String CINEMA_ID = "cinema_id";
	/** 影院接口的传值 影院名称 */
	public static final String CINEMA_NAME = "cinema_name";
	/** 影院接口的传值 影院地址 */
	public static final String CINEMA_ADDRESS = "cinema_address";
	/** 影院接口的传值 电影名称 */
	public static final String CINEMA_MOVIE_NAME = "movie_name";
	/** 影院接口的传值 电影ID号 */
	public static final String CINEMA_MOVIE_ID = "movie_id";
	/** 影院接口的传值 售卖功能中的最后一位位值 SELLFLAG */
	public static final String CINEMA_SELLFLAG = "cinema_sellflag";
	/**
	 * Intent extra key. Sender and receiver must use this same string.
	 */
	public static final String CINEMA_FROM_POSTER = "cinema_from_poster";
	/** 是否已购买 */
	public static final String HAS_PURCHASE = "has_purchase";
}
