/*
 * Extracts the success flag from the payment service's result string by plain string searching.
 * Nothing else in the string is parsed.
 */
package com.daldeto.paiyuanxian.pay.alipay;

/**
 * 解析安全支付服务返回的结果串 resultStatus={...};memo={...};result={...}
 */
public class ResultChecker {

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * result={...}中success="..."的值，没有时为"false"
	 */
	public String getSuccess() {
		String start = "result={";
		int iStart = mContent.indexOf(start);
		// Takes the last closing brace as the end of the result block, because result={...} is the
		// last part of the string.
		int iEnd = mContent.lastIndexOf("}");
		if (iStart < 0 || iEnd < iStart + start.length()) {
			return "false";
		}
		String result = mContent.substring(iStart + start.length(), iEnd);
		String key = "success=\"";
		int i = result.indexOf(key);
		if (i < 0) {
			return "false";
		}
		i += key.length();
		int j = result.indexOf("\"", i);
		// Example: from result={a="1"&success="true"} it returns "true". A missing block, a
		// missing key or a missing closing quote all give "false".
		return j < 0 ? "false" : result.substring(i, j);
	}
}
