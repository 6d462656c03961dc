/*
 * The request methods available to the net package; POST is the only one.
 */
package com.talrelor.ad.net;

/**
 * 请求方式
 */
public enum HttpMethod {
    POST
}
