/*
 * Holds one parsed reply: the task it came from, its status code, the text for that code and a map
 * of returned data.
 */
package com.syridex.balinanalyse.core;

import java.io.Serializable;
import java.util.HashMap;

class RequestResult implements Serializable {

	private static final long serialVersionUID = 5060135718056649459L;
	/**来自那个请求的返回*/
	public HttpTask itselt;
	/**状态码*/
	public int type;
	/**状态码对应的描述*/
	public String message;
	/**返回数据*/
	public HashMap<String,Object> datas = new HashMap<String, Object>();

}
