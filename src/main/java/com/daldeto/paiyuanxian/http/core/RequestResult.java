/*
 * Carries one task's outcome to its handler: a status code in type, a message, and parsed objects
 * in datas by name.
 */
package com.daldeto.paiyuanxian.http.core;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 返回结果
 *
 */
public class RequestResult implements Serializable {
	private static final long serialVersionUID = 5060135718056649459L;

	public RequestResult() {
    }

    public String message;

    public int type;

    public HashMap<String, Object> datas = new HashMap<String, Object>();

    public HttpTask itselt;
}
