/*
 * Record created at request start with the URL, method and start time. finish completes it once
 * with the end time, duration and outcome.
 */
package com.fenletix.core.util.net.interceptor;

/**
 * What NetworkInterceptor saw of one request; serialised as it is (getters) into events.
 */
public class NetworkRequestInfo {

    private final String url;
    private final String method;
    private final long requestTime;
    /**
     * responseTime stays 0, as do costTime and code, until finish runs.
     */
    private long responseTime;
    private long costTime;
    private int code;
    private String error;

    NetworkRequestInfo(String url, String method, long requestTime) {
        this.url = url;
        this.method = method;
        this.requestTime = requestTime;
    }

    /**
     * Package-private, so only the interceptor completes a record. costTime is wall-clock end
     * minus start in ms: a start of 1000 and an end of 1250 give 250.
     */
    void finish(int code, String error) {
        this.responseTime = System.currentTimeMillis();
        this.costTime = responseTime - requestTime;
        this.code = code;
        // A null error means a response arrived, whatever its status code.
        this.error = error;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public long getCostTime() {
        return costTime;
    }

    /**
     * The HTTP status, or -1 when the request failed without one.
     */
    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
