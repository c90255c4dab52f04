package com.dranenor.antiaddiction;

/**
 * A callback receiving a numeric result code with a message.
 */
public interface AntiCallBack {
    void onResult(int code ,String message);
}
