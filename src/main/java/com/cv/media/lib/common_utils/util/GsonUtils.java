/*
 * Parses JSON through one shared Gson instance; taking a Type lets callers read generic types such
 * as lists.
 */
package com.cv.media.lib.common_utils.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
