/*
 * Computes the MD5 of a string's bytes and formats it as lowercase hex; the two entry points
 * differ only in how the string becomes bytes.
 */
package com.daldeto.paiyuanxian.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要,结果为32位小写十六进制
 */
public class Md5Util {

	// 按系统默认编码取字节
	public static String getMD5(String str) {
		// Uses the platform default charset, so non-ASCII text matches getMD5ByUtf8 only when that
		// default is UTF-8.
		return toHex(str.getBytes());
	}

	public static String getMD5ByUtf8(String str) {
		try {
			return toHex(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private static String toHex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns the signed byte into 0 to 255, so -1 prints as ff. %02x pads to two
				// digits, giving 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
