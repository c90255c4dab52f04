/*
 * Checked exception that keeps the HTTP status as an int and builds its message as "HTTP <code>
 * <message>".
 */
package com.gs.sdk.net.exception;

/**
 * The server answered with a non-2xx HTTP status.
 */
public class ResponeseCodeException extends Exception {

    private final int code;

    public ResponeseCodeException(int code, String message) {
        super("HTTP " + code + " " + message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
