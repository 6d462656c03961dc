/*
 * Builds a form-encoded body from a parameter map.
 */
package com.daldeto.paiyuanxian.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数打包
 */
public class PackageUtil {

	/**
	 * 参数拼成表单串 k1=v1&k2=v2,键和值按UTF-8做URL编码,null值为空串
	 */
	public static String mapParamToString(HashMap<String, String> map) {
		StringBuilder sb = new StringBuilder();
		// HashMap iteration order is not defined, so the order of parameters in the output can
		// vary.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// URLEncoder writes a space as + and escapes reserved characters, so "a b&c" becomes
			// "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
