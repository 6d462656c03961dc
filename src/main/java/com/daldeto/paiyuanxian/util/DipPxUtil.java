/*
 * Converts between dp and px using the display density.
 */
package com.daldeto.paiyuanxian.util;

import android.content.Context;

/**
 * dip和px换算
 */
public class DipPxUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest instead of truncating. At density 1.5,
		// 10.3 dp gives 15.45 + 0.5, which becomes 15.
		return (int) (dipValue * scale + 0.5f);
	}

	public static float px2dip(Context context, int pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// No rounding here; the exact float is returned.
		return pxValue / scale;
	}
}
