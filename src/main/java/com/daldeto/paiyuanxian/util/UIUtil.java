/*
 * Shows a message as a short system Toast.
 */
package com.daldeto.paiyuanxian.util;

import android.content.Context;
import android.widget.Toast;

public class UIUtil {

	// 短时间提示
	public static void showMessageText(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
