/*
 * Both overloads share one path, the Class one widening to Type; TextUtils.isEmpty screens out
 * null and empty text, then the shared Gson parses.
 */
package com.cv.media.lib.common_utils.helper;

import android.text.TextUtils;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Reads JSON; empty or unreadable text gives null. */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return GsonProvider.get().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
