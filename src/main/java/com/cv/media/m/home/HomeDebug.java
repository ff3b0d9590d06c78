package com.cv.media.m.home;

import android.util.Log;

/** The home pages' debug reports, on while the log tag is loggable (adb shell setprop log.tag.HomeDebug DEBUG). */
public final class HomeDebug {
    private HomeDebug() {
    }

    public static boolean isLogEnabled() {
        return Log.isLoggable("HomeDebug", Log.DEBUG);
    }

    public static boolean isNoticeLogEnabled() {
        return Log.isLoggable("HomeDebug", Log.VERBOSE);
    }
}
