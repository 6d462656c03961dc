/*
 * Holds process-wide settings: the service base paths, the screen size and image sizes that
 * AppConfig.viewCogfig fills in, plus the current city and platform values.
 */
package com.daldeto.paiyuanxian.config;

public class Global {
	public static final String httpPath =               "http://api.example:8080/app/";
	public static final String httpPathUserCenter =     "http://ucenter.example:8080/services/";
	
	//屏幕显示尺寸控制
	public static int display_w        = 0;
	public static int display_h        = 0;
	/**
	 * Fraction of the display width used for home_w on screens narrower than 640 pixels.
	 */
	public static final float RATIO    = 0.8f;
	public static int home_w           = 512;
	public static int home_h           = 713;
	public static int m_l_w            = 133;
	public static int m_l_h            = 184;
	public static int d_w              = 156;
	public static int d_h              = 214;
	public static int d_p_w            = 156;
	public static int d_p_h            = 216;
	
	/**
	 * The df_ values are the sizes for a 640-pixel-wide screen. The mutable fields above start
	 * equal to them except d_p_w and d_p_h, which viewCogfig overwrites in both branches.
	 */
	public static final int df_home_w  = 512;
	public static final int df_home_h  = 713;
	public static final int df_m_l_w   = 133;
	public static final int df_m_l_h   = 184;
	public static final int df_d_w     = 156;
	public static final int df_d_h     = 214;
	public static final int df_d_p_w   = 640;
	public static final int df_d_p_h   = 361;
	
	public static String global_c_id    = "025bdaaa-45c6-11e2-88cb-000c29206b8e";
	public static String global_c_name  = "广州";
	public static String global_platform = "android";
}
