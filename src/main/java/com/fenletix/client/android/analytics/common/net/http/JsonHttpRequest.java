/*
 * Performs one blocking HTTP POST on the calling thread. The setters store the request; execute()
 * writes the data as UTF-8, requires status 200, reads the whole body and passes it to the
 * listener. requestType and retryCount appear only in toString, for logs.
 */
package com.fenletix.client.android.analytics.common.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the data as JSON. An HTTP 200 body goes to the listener; any other status or an I/O error
 * is thrown, so the task queues itself for a retry.
 */
public class JsonHttpRequest implements IHttpRequest {
    private String url;
    private String data;
    private String requestType;
    private int retryCount;
    private CallBackListener listener;

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void setListener(CallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void execute() {
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Sets 15 s limits for connecting and for each read. Hitting one throws
            // SocketTimeoutException, an IOException, which is wrapped below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // url and data must be set before execute(). The try-with-resources closes the stream
            // even when the write fails.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(data.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is turned into an exception
            // without the body being read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                // Reads into memory in 4096-byte chunks until end of stream, then decodes once as
                // UTF-8. This keeps multi-byte characters that are split across chunks intact.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Checked I/O failures leave as an unchecked RuntimeException that wraps the cause.
            throw new RuntimeException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The listener runs after disconnect and outside the try, so exceptions it throws
        // propagate unwrapped.
        listener.onSuccess(body);
    }

    @Override
    public String toString() {
        // For example, requestType "core" with retryCount 2 gives "core try 2 POST " followed by
        // the URL.
        return requestType + " try " + retryCount + " POST " + url;
    }
}
