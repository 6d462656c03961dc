/*
 * The two outcomes a request result can report: success or failure.
 */
package com.talrelor.ad.net;

/**
 * HttpUtil请求的结果状态
 */
public enum ResultStatus {
    SUCCESS,
    FAILURE
}
