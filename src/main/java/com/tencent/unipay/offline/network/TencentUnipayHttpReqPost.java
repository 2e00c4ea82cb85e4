/*
 * Sends a form-encoded POST over plain HTTP and returns the whole body, posting each chunk to the
 * answer as it arrives. openConnection is the hook TencentUnipayHttpsReqPost overrides to change
 * the scheme and TLS setup, while send keeps the body handling for both.
 */
package com.tencent.unipay.offline.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts urlParams, then each reqParam as a form field, over HTTP.
 */
public class TencentUnipayHttpReqPost extends TencentUnipayBaseHttpReq {
    /**
     * Used for both the connect and the read timeout, in milliseconds: 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    protected HttpURLConnection openConnection(String address) throws IOException {
        return (HttpURLConnection) new URL("http://" + address).openConnection();
    }

    @Override
    protected byte[] send(String address) throws IOException {
        // urlParams goes in unencoded, and each reqParam is appended as &key=value with both sides
        // UTF-8 URL-encoded; e.g. "a=1" and {b: "x y"} give "a=1&b=x+y", and an empty urlParams
        // makes the body start with "&".
        StringBuffer params = new StringBuffer(urlParams);
        Iterator iter = reqParam.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            params.append("&").append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
                    .append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }

        HttpURLConnection connection = openConnection(address);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // Any status but 200, other 2xx codes included, becomes an IOException, so the base
            // request reports an error.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            // This is -1 when the length is unknown, and it is passed unchanged as total to every
            // receive call.
            long total = connection.getContentLength();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                body.write(buffer, 0, length);
                // The copy is needed because the next read overwrites buffer while the posted
                // receive may still be waiting to run.
                httpAns.receive(Arrays.copyOf(buffer, length), length, total, this);
            }
            in.close();
            return body.toByteArray();
        } finally {
            // Runs on success and on every exception.
            connection.disconnect();
        }
    }
}
