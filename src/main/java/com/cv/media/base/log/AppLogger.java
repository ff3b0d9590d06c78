/*
 * Forwards debug and error messages straight to Android's Log under the caller's tag.
 */
package com.cv.media.base.log;

import android.util.Log;

/** The app's log. */
public final class AppLogger {
    private AppLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
