/*
 * Joins the given strings in argument order into one new string; no parts gives an empty string.
 */
package com.cv.media.m.netdisk.utils;

/** String helpers of the net-disk screens. */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) out.append(part);
        return out.toString();
    }
}
