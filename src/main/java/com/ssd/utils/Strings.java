/*
 * A null-safe emptiness check.
 */
package com.ssd.utils;

public class Strings {
    public static boolean isStringEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }
}
