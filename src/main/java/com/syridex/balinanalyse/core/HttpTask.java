/*
 * Runs one HTTP request synchronously and passes the reply to a subclass parser. A subclass sets
 * requestUrl, requestMethod and nameValuePairs, then calls doInBackground. That method sends the
 * request through CustomHttpClient on the calling thread and hands the reply body to response.
 * response builds a Message tagged with requestType and a RequestResult pointing back at this
 * task, then calls parserResult, which reads the code out of the JSON. Failures reported as
 * CustomHttpException reach the parser only as the fixed code 101 body. Any exception thrown by
 * the parser is printed and swallowed.
 */
package com.syridex.balinanalyse.core;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 向server请求数据的类的父类<br/>
 * 同步处理一个http请求，支持post和get请求方式
 */
abstract class HttpTask {

	/**任务消息队列状态标记，网络请求失败**/
	public static final int FAILURE = 101;
	/**任务消息队列状态标记，系统返回失败**/
	public static final int ERROR = 102;
	/**任务消息队列状态标记，请求成功**/
	public static final int SUCCESS = 100;

	/**request返回200成功**/
	public static final int STATUS_SUCCESS = 200;
	/**request返回400参数错误**/
	public static final int STATUS_FAILURE400 = 400;
	/**request返回401用户鉴权失败**/
	public static final int STATUS_FAILURE401 = 401;
	/**request返回402禁止访问**/
	public static final int STATUS_FAILURE402 = 402;
	/**request返回403签名错误**/
	public static final int STATUS_FAILURE403 = 403;
	/**request返回404没有数据**/
	public static final int STATUS_FAILURE404 = 404;
	/**request返回500系统异常**/
	public static final int STATUS_FAILURE500 = 500;

	/**请求类型：1 上传用户行为**/
	public static final int REQUEST_BEHAVIOR = 1;

	/***请求方式*/
	public enum RequestMethod {
		/**
		 * valueOf is case-sensitive and throws on an unknown or null name.
		 */
		POST, GET;
		public static RequestMethod fromString(String key) {
			RequestMethod result;
			try {
				result = RequestMethod.valueOf(key);
			} catch (Exception e) {
				// Both cases are caught here, so "get", "PUT" or null all fall back to POST.
				result = RequestMethod.POST;
			}
			return result;
		}
	}

	/**请求参数*/
	protected HashMap<String, Object> requestParam;
	/**请求类型*/
	protected int requestType;
	/**请求链接*/
	protected String requestUrl = "";
	/***请求参数键值对*/
	protected ArrayList<NameValuePair> nameValuePairs;
	/**返回码对应的默认汉字提示*/
	public HashMap<Integer, String> resultCommonStatus = new HashMap<Integer, String>();
	/**
	 * Used by doInBackground unless a subclass sets GET.
	 */
	protected RequestMethod requestMethod = RequestMethod.POST;
	protected Context context;

	public HttpTask(Context context) {
		this.context = context;
		// Filled at construction so getResultStatus and the error path in doInBackground can look
		// up texts before any request.
		resultInit();
	}

	/**
	 * 初始化数据
	 */
	public void resultInit() {
		// Clearing first drops any entries added since the last call instead of keeping them next
		// to the defaults.
		resultCommonStatus.clear();
		resultCommonStatus.put(STATUS_SUCCESS, "成功");
		resultCommonStatus.put(STATUS_FAILURE400, "参数错误");
		resultCommonStatus.put(STATUS_FAILURE401, "用户鉴权失败");
		resultCommonStatus.put(STATUS_FAILURE402, "禁止访问");
		resultCommonStatus.put(STATUS_FAILURE403, "签名错误");
		resultCommonStatus.put(STATUS_FAILURE404, "没有数据");
		resultCommonStatus.put(STATUS_FAILURE500, "系统异常");
		// 101 and 102 are task codes, not HTTP statuses, and share this map with 200 to 500
		// without clashing.
		resultCommonStatus.put(FAILURE, "您的网络出错啦！请检查网络是否连通");
		resultCommonStatus.put(ERROR, "系统返回失败，请您稍后再试。");
	}

	protected Message createGeneralMessage() {
		Message message = new Message();
		// Tags every message with the request kind, e.g. 1 for REQUEST_BEHAVIOR.
		message.what = requestType;
		return message;
	}

	/**
	 * 解析Code，获得对应的描述 如: resultCommonStatus.put(200, "成功");
	 * 
	 * @param code
	 *            返回码
	 * @return 描述
	 */
	public String getResultStatus(int code) {
		// A code not in the map, e.g. 405, gives null.
		return resultCommonStatus.get(code);
	}

	/**
	 * 获取 某个key，在Hashmap中对应的value
	 * 
	 * @param key
	 *            存入HashMap的Key值
	 * @return 对应key的value，没有则为空
	 */
	public String getHashMapValue(String key) {
		// requestParam is set by request(), so that must have run first; a missing key or a null
		// value both return "".
		return requestParam.get(key) == null ? "" : requestParam.get(key)
				.toString();
	}

	/**
	 * 将请求参数中key对应的非空value放入给定的HashMap
	 * 
	 * @param hm
	 *            目标HashMap
	 * @param key
	 *            HashMap的key
	 */
	protected void setParam(HashMap<String, String> hm, String key) {
		// Copies only keys that exist with a non-null value, turned into a String with toString().
		if (requestParam.containsKey(key) && requestParam.get(key) != null)
			hm.put(key, requestParam.get(key).toString());
	}

	/**
	 * 请求方法
	 * 
	 * @param requestParam
	 *            请求Hashmap参数
	 */
	public void request(HashMap<String, Object> requestParam) {
		this.requestParam = requestParam;
		if (this.requestParam == null) {
			// A null argument becomes an empty map, so later lookups in getHashMapValue and
			// setParam find nothing instead of failing. No request is sent here.
			this.requestParam = new HashMap<String, Object>();
		}
		return;
	}

	/**
	 * 解析抽象方法，子类实现
	 * @param msg
	 *            子线程 传递 主线程的 消息对象
	 * @param json
	 *            请求返回的json数据
	 */
	protected abstract void parserResult(Message msg, RequestResult result,
			String json) throws Exception;

	/**
	 * request返回处理方法
	 * 
	 * @param type
	 *            SUCCESS 成功，FAILURE 网络失败，其他忽略
	 * @param msg
	 *            提示消息
	 * @param json
	 *            返回接收的的json数据
	 */
	public void response(int type, String msg, String json) {
		Message message = createGeneralMessage();
		RequestResult result = new RequestResult();
		// Lets the parser and later consumers reach the task that produced this result.
		result.itselt = HttpTask.this;
		try {
			// Only SUCCESS and FAILURE reach the parser; ERROR (102) and any other type leave the
			// message and result untouched.
			switch (type) {
			case SUCCESS:
				parserResult(message, result, json);
				break;
			case FAILURE:
				// The given json is ignored and a fixed body is used instead, so the parser reads
				// code 101 in the same shape as a server reply.
				parserResult(message, result,
						"{ \"code\":101, \"msg\":\"failure\"}");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Parser errors, such as a malformed JSON body or a missing key, end here and are not
			// passed to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * 将Map转换为请求参数键值对列表，空值转为空字符串
	 * 
	 * @param map
	 *            参数map
	 */
	protected static ArrayList<NameValuePair> mapParamToValuePair(Map<?, ?> map) {
		// A null map gives an empty list.
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		if (map == null)
			return paramList;
		Set<?> set = map.entrySet();
		Iterator<?> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			// Keys and values must be Strings or the cast throws; a null value is sent as "".
			String key = (String) entry.getKey();
			String val = (String) entry.getValue();
			val = (null == val) ? "" : val;
			paramList.add(new BasicNameValuePair(key, val));
		}
		// 封装请求参数
		return paramList;
	}

	private final static String POST = "POST";
	private final static String GET = "GET";

	/**
	 * 执行动作，通过request中的url以及param在线更新相关信息
	 */
	protected Integer doInBackground(String... params) {
		// Blocks the calling thread until the reply arrives.
		try {
			String json = "";
			switch (requestMethod) {
			case POST:
				// Any body the client returns is reported as SUCCESS, so the parser decides from
				// the code inside the JSON.
				json = CustomHttpClient.postFromWebByHttpClient(context, requestUrl, nameValuePairs);
				response(SUCCESS, "请求成功", json);
				break;
			case GET:
				json = CustomHttpClient.getFromWebByHttpClient(context, requestUrl,
						nameValuePairs);
				response(SUCCESS, "请求成功", json);
				break;
			default:
				break;
			}
		} catch (CustomHttpException e) {
			e.printStackTrace();
			// The exception's error type picks the path in response: 101 parses the fixed failure
			// body, while 102 or any other type parses nothing.
			response(e.getErrorType(), e.getMessage(),
					resultCommonStatus.get(e.getErrorType()));
		}
		return null;
	}
}
