/*
 * Shared constant; a miniType of "wx" selects the WeChat launch path.
 */
package com.fenletix.supreme.utils;

public class Constants {
    public static final String MINI_PROGRAM_TYPE_WX = "wx";
}
