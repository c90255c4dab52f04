/*
 * Holds one compile-time switch, SendReport, set to false.
 */
package com.calnelor.zgame;

public class Const {
    public static final boolean SendReport = false;
}
