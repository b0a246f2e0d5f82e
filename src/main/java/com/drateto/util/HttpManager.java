/*
 * Blocking HTTP client built on HttpURLConnection: httpGet and httpPost both go through send. For
 * each call, send opens one connection with PropBean's connect and read timeouts and charset,
 * writes a body if one is given, accepts only status 200 and returns the reply body as one string.
 * Every failure, a non-200 status included, comes out as a plain Exception whose message names the
 * class and the calling method.
 */
package com.drateto.util;

import com.drateto.bean.PropBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {
    private static final String PROGRAM_NAME = "HttpManager.class";

    public String httpGet(String url, String param) throws Exception {
        // param is appended as it is after "?", so the caller must already have URL-encoded it.
        return send("httpGet", url + "?" + param, null);
    }

    public String httpPost(String url, String content) throws Exception {
        // A null content turns this into a GET, since send picks POST only when a body is given.
        return send("httpPost", url, content);
    }

    /**
     * Sends by GET when content is null, otherwise POSTs content as the body. The reply's lines are
     * joined with the JVM's line separator, the one DratetoService splits on.
     */
    private String send(String method, String url, String content) throws Exception {
        HttpURLConnection httpConn = null;
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setConnectTimeout(PropBean.getConnectionTimeout());
            httpConn.setReadTimeout(PropBean.getReadTimeout());
            if (content != null) {
                httpConn.setRequestMethod("POST");
                httpConn.setDoOutput(true);
                OutputStream out = httpConn.getOutputStream();
                out.write(content.getBytes(PropBean.getApiCharset()));
                out.close();
            }
            // Only 200 counts: a 201 or 404 throws, e.g. "HTTP status [404]", and the body is not
            // read.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP status [" + httpConn.getResponseCode() + "]");
            }
            reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), PropBean.getApiCharset()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (response.length() > 0) {
                    response.append(System.getProperty("line.separator"));
                }
                response.append(line);
            }
        } catch (Exception e) {
            // The message reads, for example, "HttpManager.class - httpPost() - Error : HTTP
            // status [500]".
            throw new Exception(PROGRAM_NAME + " - " + method + "() - Error : " + e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return response.toString();
    }
}
