/*
 * Static helpers that send HTTP requests and hand back the response body, either through an
 * HttpTask callback or as a return value. postHttpPackage uses HttpURLConnection for GET or POST
 * and reports SUCCESS, ERROR or FAILURE. uploadFilePackage and uploadPic post multipart bodies
 * through a DefaultHttpClient with 10 s connect and 30 s read timeouts. getData, postComment,
 * submitData, upLoadFile and sendData return the body string or null. Each call builds its own
 * client or connection, blocks until the response is read, and invokes any callback on the calling
 * thread.
 */
package com.daldeto.paiyuanxian.http;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.syridex.balinanalyse.log.CustomLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpDataUtil {

	private static final String GET = "GET";
	private static final String POST = "POST";
	private static final String TAG ="HttpDataUtil";

	public enum RequestMethod {
		POST, GET;

		/**
		 * Any value that is not exactly "POST" or "GET" maps to POST, because valueOf throws and
		 * the catch covers it. This includes lowercase "get" and null, where valueOf throws
		 * NullPointerException.
		 */
		public static RequestMethod fromString(String value) {
			try {
				return valueOf(value);
			} catch (Exception e) {
				return POST;
			}
		}
	}

	public static void postHttpPackage(String url, String params,
			final HttpTask httpTask) {
		postHttpPackage(url, params, httpTask, RequestMethod.POST);
	}

	public static void postHttpPackage(final String url, String params,
			final HttpTask httpTask, RequestMethod requestMethod) {
		try {
			URL realURL = new URL(requestMethod == RequestMethod.GET ? url + "?" + params : url);
			HttpURLConnection httpConn;
			httpConn = (HttpURLConnection) realURL.openConnection();

			String urlString = params.toString();
			final String method = requestMethod.toString();
			CustomLog.httpI(url + "?" + params);

			// 是否打开输出流 true|false
			if (method.equals("POST")) {
				// Output must be enabled before getOutputStream can be called for the POST body.
				httpConn.setDoOutput(true);
			}

			// 是否打开输入流true|false
			httpConn.setDoInput(true);

			// 不使用缓存
			httpConn.setUseCaches(false);

			// 设置请求方法
			httpConn.setRequestMethod(method);

			// 设置 User-Agent
			httpConn.setRequestProperty("User-agent", SyridexApp.getUserAgent());

			// The length is counted in UTF-8 bytes, so a single Chinese character adds 3. It is
			// sent as Content-length for GET as well as POST.
			byte[] bytes = urlString.getBytes("utf-8");

			// 设置请求头
			httpConn.setRequestProperty("Content-length", "" + bytes.length);
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Charset", "UTF-8");

			// 发送数据（一个连接只能发送一次请求）
			if (method.equals("POST")) {
				// The body is written and closed before getResponseCode, which is the call that
				// completes the request and reads the reply.
				OutputStream outputStream = httpConn.getOutputStream();
				outputStream.write(bytes);
				outputStream.flush();
				outputStream.close();
			}

			// For GET, this call is what actually sends the request.
			final int responceCom = httpConn.getResponseCode();
			final String rm = httpConn.getResponseMessage();

			if (HttpURLConnection.HTTP_OK == responceCom) {
				StringBuffer sb = new StringBuffer();
				String readLine;
				BufferedReader responseReader = new BufferedReader(
						new InputStreamReader(httpConn.getInputStream(), "utf-8"));
				while ((readLine = responseReader.readLine()) != null) {
					// Every line gets "\n" appended, so the result always ends with a newline and
					// CRLF line ends become LF.
					sb.append(readLine).append("\n");
				}
				responseReader.close();
				String result = sb.toString();
				httpTask.response(HttpTask.SUCCESS, "请求成功", result);
			} else {
				httpTask.response(HttpTask.ERROR, "请求失败", "系统返回失败，请您稍后再试。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpTask.response(HttpTask.FAILURE, "请求失败，没有网络", null);
		}

	}

	/**
	 * Adds the bytes as part "img_binary" to the caller's entity, so the caller can put other form
	 * parts in it first. The entity is modified in place. A non-200 status reports FAILURE, not
	 * ERROR as in postHttpPackage.
	 */
	public static void uploadFilePackage(String url, String filename,
			byte[] byteMessage, MultipartEntity reqMultipartEntity,
			HttpTask httpTask) {

		HttpPost post = new HttpPost(url);
		try {

			ByteArrayBody baf = new ByteArrayBody(byteMessage,
					"application/octet-stream", filename);
			reqMultipartEntity.addPart("img_binary", baf);
			post.setEntity(reqMultipartEntity);

			/* 请求超时 */
			int timeoutConnection = 10000;
			/* 读取超时 */
			int timeoutSocket = 30000;

			// Timeouts are in milliseconds: 10000 to connect and 30000 of read inactivity on the
			// socket.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams
					.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(post);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// No charset is given, so the platform default decodes the body. Lines are joined
				// with no separator, so line breaks are lost.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}
				httpTask.response(HttpTask.SUCCESS, "请求成功", buffer.toString());
			} else {
				httpTask.response(HttpTask.FAILURE, "请求失败", "系统返回失败，请您再试。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpTask.response(HttpTask.FAILURE, "请求失败，没有网络", null);
		}

	}

	/**
	 * Returns the UTF-8 body of a 200 response, or null if every attempt fails or any exception is
	 * thrown.
	 */
	public static String getData(String urlString) {
		HttpEntity httpEntity;
		InputStreamReader sr = null;
		String result = null;
		try {
			CustomLog.d("url", new String(urlString.getBytes("utf-8")));
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(new String(urlString.getBytes(
					"utf-8")));
			HttpResponse httpResponse = null;
			// 最多请求5次，直到返回200
			for (int i = 0; i < 5; i++) {
				// A thrown I/O error leaves the loop at once and ends in the catch, so only
				// non-200 statuses are retried. The loop sleeps 200 ms after every non-200 reply,
				// including the fifth, so five failures add 1000 ms.
				httpResponse = httpclient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					break;
				}
				Thread.sleep(200);
			}
			// The status is checked again because the loop also ends after five non-200 replies.
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				httpEntity = httpResponse.getEntity();
				StringBuffer sb = new StringBuffer();
				sr = new InputStreamReader(httpEntity.getContent(), "utf-8");
				char[] truck = new char[1024];
				int readLength;
				// Reads in 1024-char chunks until read returns -1 at end of stream.
				while ((readLength = sr.read(truck)) > 0) {
					sb.append(truck, 0, readLength);
				}
				result = sb.toString();
			}
		} catch (Exception ep) {
			ep.printStackTrace();
			// The finally block still closes the reader before null is returned.
			return null;
		} finally {
			if (sr != null) {
				try {
					sr.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * 功能描述：请求成功时返回响应内容，失败或异常情况则返回 null
	 * 
	 */
	public static String postComment(String urlPath, String json) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(new String(urlPath.getBytes(
					"utf-8")));
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The UTF-8 bytes are turned into one ISO-8859-1 char per byte, so form encoding emits
			// each original byte. For example, "é" (bytes C3 A9) is sent as "%C3%A9". The response
			// is decoded as UTF-8 when it names no charset.
			params.add(new BasicNameValuePair("content", new String(
					json.getBytes("utf-8"), "iso-8859-1")));
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(),
						"utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 提交数据
	 */
	public static String submitData(String urlPath, String json) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(new String(urlPath.getBytes(
					"utf-8")));
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Same byte-per-char trick as postComment, but the field is named "data".
			params.add(new BasicNameValuePair("data", new String(json.getBytes(
					"utf-8"), "iso-8859-1")));
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// ISO-8859-1 maps each byte to one char, so re-encoding and decoding as UTF-8
				// recovers the original text. This works when the response declares no charset of
				// its own.
				String strResult = EntityUtils.toString(response.getEntity(),
						"iso-8859-1");
				return new String(strResult.getBytes("iso-8859-1"), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 
	 * 功能描述：请求成功时返回响应内容，失败或异常情况则返回 null
	 * 
	 */
	public static String upLoadFile(String urls, String file) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urls);

			// The path is sent as multipart part "up". A missing file or any other exception
			// yields null.
			FileBody bin = new FileBody(new File(file));
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("up", bin);
			httppost.setEntity(reqEntity);

			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(),
						"utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 功能描述：请求成功时返回响应内容，失败或异常情况则返回 null
	 */
	public static String sendData(String urlPath, String json) {
		URL url;
		String responseStr = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		BufferedInputStream is = null;
		try {
			// The round trip through ISO-8859-1 returns exactly the UTF-8 bytes of json.
			byte[] datas = new String(json.getBytes("utf-8"), "iso-8859-1")
					.getBytes("iso-8859-1");
			url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			// 请求方式
			conn.setRequestMethod("POST");
			// Only the connect timeout is set, at 8 s; reading has no timeout here.
			conn.setConnectTimeout(8000);

			conn.setDoOutput(true);
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "application/x----");
			conn.setRequestProperty("Content-Length", "" + datas.length);
			conn.setRequestProperty("Connection", "keep-Alive");
			os = conn.getOutputStream();
			os.write(datas);
			os.flush();
			os.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = new BufferedInputStream(conn.getInputStream());
				StringBuffer sb = new StringBuffer();
				int index = -1;
				// Each byte (0–255) becomes one char, which the next step turns back into bytes to
				// decode as UTF-8.
				while ((index = is.read()) != -1) {
					sb.append((char) index);
				}
				responseStr = new String(sb.toString().getBytes("iso-8859-1"),
						"utf-8");

				if (responseStr != null) {
					return responseStr;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path: the connection is dropped and the streams are closed, with close
			// errors only printed.
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;

	}

	public static void uploadPic(String url, String type, String typename,
			byte[] byteMessage, String fileName, final HttpTask httpTask) {
		// type is appended directly to url, so any separator must already be in one of them.
		String urlString = url + type;
		HttpPost post = new HttpPost(urlString);
		MultipartEntity reqMultipartEntity = new MultipartEntity();
		try {

			ByteArrayBody baf = new ByteArrayBody(byteMessage,
					"application/octet-stream", fileName + ".jpg");
			reqMultipartEntity.addPart(typename, baf);
			post.setEntity(reqMultipartEntity);
			/* 请求超时 */
			int timeoutConnection = 10000;
			/* 读取超时 */
			int timeoutSocket = 30000;

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams
					.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(post);

			// A non-200 status reports FAILURE; a 200 passes the body, decoded as UTF-8, to
			// SUCCESS.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				httpTask.response(HttpTask.FAILURE, "请求失败", "系统返回失败，请您再试。");
			} else {
				String strResult = EntityUtils.toString(response.getEntity(),
						"utf-8");
				httpTask.response(HttpTask.SUCCESS, "请求成功", strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			httpTask.response(HttpTask.FAILURE, "请求失败，没有网络", null);
		}

	}

}
