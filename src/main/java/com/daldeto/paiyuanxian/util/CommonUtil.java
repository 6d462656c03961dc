/*
 * Helpers for ending the process, checking email format, and limiting EditText length with a toast
 * warning.
 */
package com.daldeto.paiyuanxian.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

public class CommonUtil {

	// 退出程序:结束本进程
	public static void exitOS() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static boolean matchEmail(String email) {
		// Null returns false instead of throwing, and matches requires the whole string to fit the
		// pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 限制输入字数,超出的部分不输入并提示;tips为空时用默认提示
	 */
	public static void textFilter(final Context context, EditText editText, final int maxLength, String tips) {
		final String msg = tips != null ? tips : String.format("最多只能输入%d个字", maxLength);
		// setFilters replaces any filters already set on this EditText.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// LengthFilter returns null when the input fits unchanged, so non-null means input
				// was cut or dropped. Example: maxLength 10, 9 characters present and 3 pasted
				// keeps 1 and shows the tip.
				CharSequence result = super.filter(source, start, end, dest, dstart, dend);
				if (result != null) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				return result;
			}
		} });
	}
}
