package com.daldeto.paiyuanxian.config;

/**
 * 存储APP中要使用的常量
 */
public class Constants {
	/**	售卖功能中的最后一位位值 SELLFLAG 售卖座位 */
	public static final int SELLFLAG_SEAT = 1;
	/**	售卖功能中的最后一位位值 SELLFLAG 售卖优惠券 */
	public static final int SELLFLAG_COUPON = 2;
	/**	售卖功能中的最后一位位值 SELLFLAG 售卖座位和优惠券 */
	public static final int SELLFLAG_SEAT_AND_COUPON = 3;
	/**	售卖功能中的最后一位位值 SELLFLAG 售卖选场 */
	public static final int SELLFLAG_SCHEDULE = 4;
	
	/** 临时文件目录 */
	public static final String SYS_TEMPFILE_DIR = "Paiyuanxian";
}
