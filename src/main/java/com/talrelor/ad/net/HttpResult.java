/*
 * Holds a request outcome in two final public fields that only the constructor sets.
 */
package com.talrelor.ad.net;

/**
 * HttpUtil请求的结果：SUCCESS时text为返回内容，FAILURE时为提示文字
 */
public class HttpResult {
    public final ResultStatus status;
    public final String text;

    public HttpResult(ResultStatus status, String text) {
        this.status = status;
        this.text = text;
    }
}
