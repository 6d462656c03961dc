/*
 * Performs blocking HTTP form POSTs and query-string GETs and returns the response body as a
 * string. Both go through one lazily created HttpClient shared by all callers, with fixed timeouts
 * and only plain http registered. A non-200 status or a transport problem becomes a
 * CustomHttpException carrying HttpTask.FAILURE, and other exceptions carry HttpTask.ERROR.
 */
package com.syridex.balinanalyse.core;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP连接请求
 */
class CustomHttpClient {
	private static String TAG = "CustomHttpClient";

	private static final String CHARSET_UTF8 = "UTF-8";
	private static final String CHARSET_GB2312 = "GB2312";

	/**
	 * Built once by getHttpClient and then reused; it is never reset, so its settings hold for the
	 * whole process.
	 */
	private static HttpClient customerHttpClient;

	private CustomHttpClient() {
	}

	public static String postFromWebByHttpClient(Context ctx, String url,
			ArrayList<NameValuePair> nvps) throws CustomHttpException {
		try {
			// A null list is treated as empty, which posts an empty UTF-8 form body.
			if (nvps == null) {
				nvps = new ArrayList<NameValuePair>();
			}
			HttpEntity formEntity = new UrlEncodedFormEntity(nvps, CHARSET_UTF8);

			HttpPost httpost = new HttpPost(url);

			httpost.setEntity(formEntity);

			HttpClient httpClient = getHttpClient(ctx);

			// 请求HTTP post
			HttpResponse response = httpClient.execute(httpost);

			// Consuming the body before throwing releases the connection back to the shared
			// connection manager, so later requests can reuse it.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// 释放连接
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				throw new CustomHttpException("请求失败",
						new Exception(), HttpTask.FAILURE);
			}

			// 加HttpEntity
			HttpEntity resEntity = response.getEntity();

			// 从HttpEntity取网页代码
			if (resEntity != null) {
				// A 200 response with no entity falls through and returns null rather than an
				// empty string.
				return EntityUtils.toString(resEntity, CHARSET_UTF8);
			}
		} catch (UnsupportedEncodingException e) {
			throw new CustomHttpException("Encoding错误",
					e, HttpTask.FAILURE);
		} catch (ClientProtocolException e) {
			throw new CustomHttpException("ClientProtocol错误",
					e, HttpTask.FAILURE);
		} catch (IOException e) {
			throw new CustomHttpException("IO错误", e,
					HttpTask.FAILURE);
		} catch (Exception e) {
			throw new CustomHttpException("请求失败", e,
					HttpTask.ERROR);
		}
		return null;
	}

	/**
	 * 根据url与参数从网络获取数据
	 */
	public static String getFromWebByHttpClient(Context ctx, String url,
			ArrayList<NameValuePair> params) throws CustomHttpException {
		String result = "";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(url);

			if (params == null) {
				params = new ArrayList<NameValuePair>();
			}

			// With no parameters the URL is used unchanged and no "?" is added.
			if (params.size() > 0) {
				sb.append("?");
				for (int index = 0; index < params.size(); index++) {
					if (index > 0) {
						sb.append("&");
					}
					// Names and values are URL-encoded as UTF-8; for example name "q" and value "a
					// b" append "q=a+b", and each later pair is joined with "&".
					sb.append(String.format("%s=%s",
							URLEncoder.encode(params.get(index).getName(), CHARSET_UTF8),
							URLEncoder.encode(params.get(index).getValue(), CHARSET_UTF8)));
				}
			}

			HttpGet httpRequest = new HttpGet(sb.toString());
			HttpClient httpclient = getHttpClient(ctx);

			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// 释放连接
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				throw new CustomHttpException("请求失败",
						new Exception(), HttpTask.FAILURE);
			}

			// Without a charset in the response's Content-Type, EntityUtils decodes with its
			// ISO-8859-1 default, unlike the POST path, which always decodes as UTF-8.
			result = EntityUtils.toString(httpResponse.getEntity());

		} catch (ParseException e) {
			throw new CustomHttpException("解析失败", e,
					HttpTask.FAILURE);
		} catch (IOException e) {
			throw new CustomHttpException("IO请求失败", e,
					HttpTask.FAILURE);
		} catch (Exception e) {
			throw new CustomHttpException("请求失败", e,
					HttpTask.ERROR);
		}
		return result;
	}

	/**
	 * Synchronized so that concurrent first calls create a single client, which every later call
	 * returns.
	 */
	private static synchronized HttpClient getHttpClient(Context context) {
		if (null == customerHttpClient) {
			HttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET_UTF8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			// 超时设置
			/* 从连接池中取连接的超时时间 */
			ConnManagerParams.setTimeout(params, 1000);
			/* 连接超时 */
			int ConnectionTimeOut = 7000;
			// Connecting and waiting on each socket read both give up after 7000 ms, while waiting
			// for a free pooled connection gives up after 1000 ms.
			HttpConnectionParams.setConnectionTimeout(params,
					ConnectionTimeOut);
			/* 请求超时 */
			HttpConnectionParams.setSoTimeout(params, ConnectionTimeOut);

			// 只注册HTTP模式
			SchemeRegistry schReg = new SchemeRegistry();
			// Only the http scheme on port 80 is registered, so https URLs cannot be executed by
			// this client.
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			customerHttpClient = new DefaultHttpClient(conMgr, params);
		}
		return customerHttpClient;
	}
}
