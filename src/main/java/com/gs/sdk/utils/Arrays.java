/*
 * Membership test for string arrays, in which a null array, null entries and a null s never match.
 */
package com.gs.sdk.utils;

public class Arrays {

    public static boolean contain(String[] arr, String s) {
        if (arr == null) {
            return false;
        }
        for (String item : arr) {
            if (item != null && item.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
