/*
 * Holds one default Gson, built when the class loads and shared by every caller.
 */
package com.cv.media.lib.common_utils.helper;

import com.google.gson.Gson;

public final class GsonProvider {
    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson get() {
        return GSON;
    }
}
