package com.cv.media.base.log;

import android.util.Log;

/** The app's logger. */
public final class AppLogger {
    private AppLogger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
