/*
 * Thin wrappers over android.util.Base64 decoding with DEFAULT flags; decode also turns the
 * decoded bytes into a UTF-8 string.
 */
package com.daldeto.paiyuanxian.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64解码
 */
public class Base64Decoder {

	public static byte[] decodeToBytes(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	// 解码为UTF-8字符串
	public static String decode(String str) {
		try {
			return new String(decodeToBytes(str), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so in practice this null return
			// is never reached.
			return null;
		}
	}
}
