/*
 * Sends HTTP POST requests in two ways. postBytes writes a raw byte body over HttpURLConnection
 * and returns an HttpResult. uploadImage sends a multipart form through the Apache
 * DefaultHttpClient and reports the outcome through RequestTask.dispatch instead of returning it.
 * Both treat only status 200 as success; any other status or any exception becomes a FAILURE
 * result or code 101. toHttpEntity wraps the connection's response stream in an Apache entity, so
 * EntityUtils can read the postBytes response.
 */
package com.talrelor.ad.net;

import com.talrelor.ad.task.RequestTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtil {
    public static HttpResult postBytes(String url, byte[] buf) {
        return postRequest(url, buf);
    }

    /**
     * Falls back to the error stream when getInputStream throws, which HttpURLConnection does for
     * error statuses, so an entity is still built for non-200 responses.
     */
    private static HttpEntity toHttpEntity(HttpURLConnection conn) {
        BasicHttpEntity basicHttpEntity = new BasicHttpEntity();
        InputStream inputStream = null;
        try {
            inputStream = conn.getInputStream();
        } catch (IOException e) {
            inputStream = conn.getErrorStream();
        }
        basicHttpEntity.setContent(inputStream);
        basicHttpEntity.setContentLength(conn.getContentLength());
        basicHttpEntity.setContentEncoding(conn.getContentEncoding());
        basicHttpEntity.setContentType(conn.getContentType());
        return basicHttpEntity;
    }

    /**
     * Adds the bytes to the caller's multipartEntity under the part name img_binary, so that
     * entity gains the part on every call. On 200 it dispatches status 100 with the response body.
     * On any other status, or on any exception, it dispatches status 101.
     */
    public static void uploadImage(String url, String nameFile, byte[] b, MultipartEntity multipartEntity, RequestTask task) {
        HttpPost post = new HttpPost(url);
        try {
            ByteArrayBody byteArrayBody = new ByteArrayBody(b, "application/octet-stream", nameFile);
            multipartEntity.addPart("img_binary", byteArrayBody);
            post.setEntity(multipartEntity);
            HttpParams httpParams = new BasicHttpParams();
            // Timeouts are in milliseconds: 10 seconds to connect and 30 seconds between reads.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        reader.close();
                        client.getConnectionManager().shutdown();
                        task.dispatch(100, "请求成功", sb.toString());
                        return;
                    }
                    // readLine strips line terminators, so the body passed to dispatch is the
                    // lines joined with no separators.
                    sb.append(line);
                }
            } else {
                client.getConnectionManager().shutdown();
                task.dispatch(101, "请求失败", "系统返回失败，请您再试。");
            }
        } catch (Exception e) {
            e.printStackTrace();
            task.dispatch(101, "请求失败，没有网络", null);
        }
    }

    /**
     * Sends buf as the whole request body. setDoOutput(true) makes HttpURLConnection use POST.
     */
    private static HttpResult postRequest(String url, byte[] buf) {
        HttpResult httpResult;
        try {
            URL getUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
            writer.write(buf);
            writer.close();
            ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
            // getResponseCode returns -1 when the reply is not valid HTTP. Throwing here sends
            // that case to the catch below, which returns FAILURE.
            if (conn.getResponseCode() == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            StatusLine responseStatus = new BasicStatusLine(protocolVersion, conn.getResponseCode(), conn.getResponseMessage());
            HttpEntity responseEntity = toHttpEntity(conn);
            // The body is read only on 200. Every other status returns fixed text, and the body is
            // closed unread.
            if (responseStatus.getStatusCode() == HttpStatus.SC_OK) {
                httpResult = new HttpResult(ResultStatus.SUCCESS, EntityUtils.toString(responseEntity));
            } else {
                responseEntity.consumeContent();
                conn.disconnect();
                httpResult = new HttpResult(ResultStatus.FAILURE, "--系统返回失败，请您稍后再试。");
            }
            return httpResult;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a malformed URL or a timeout, becomes FAILURE with the
            // exception's message appended to fixed text.
            return new HttpResult(ResultStatus.FAILURE, "请求出错，请检查是否有网络" + e.getMessage());
        }
    }
}
