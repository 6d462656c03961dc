/*
 * Checked exception that carries a message, a cause and an int errorType, which handlers read with
 * getErrorType to tell the two failure kinds apart.
 */
package com.syridex.balinanalyse.core;

/**
 * HTTP请求异常，errorType为HttpTask的任务状态（FAILURE 网络失败，ERROR 系统返回失败）
 */
class CustomHttpException extends Exception {

	private static final long serialVersionUID = 1L;
	private int errorType;

	public CustomHttpException(String message, Exception cause, int errorType) {
		super(message, cause);
		this.errorType = errorType;
	}

	public int getErrorType() {
		return errorType;
	}
}
