/*
 * fastjson fills result through setResult when GSEventNet parses an answer as this class.
 */
package com.fenletix.client.android.analytics.common.net;

/**
 * Answer of the ingest server; "result" 0 (or absent) means the batch was taken.
 */
public class ResponseBean {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
