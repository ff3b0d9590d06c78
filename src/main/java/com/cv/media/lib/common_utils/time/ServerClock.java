package com.cv.media.lib.common_utils.time;

import android.os.SystemClock;

/** The server's time: the last server time given, advanced by the time elapsed since. */
public final class ServerClock {
    private static final ServerClock INSTANCE = new ServerClock();
    private long serverTime;
    private long elapsedAtSet = -1;

    public static ServerClock getInstance() {
        return INSTANCE;
    }

    public synchronized void setServerTime(long serverTimeMs) {
        if (serverTimeMs <= 0) return;
        serverTime = serverTimeMs;
        elapsedAtSet = SystemClock.elapsedRealtime();
    }

    /** The device clock until a server time is known. */
    public synchronized long currentTimeMillis() {
        return elapsedAtSet < 0 ? System.currentTimeMillis() : serverTime + SystemClock.elapsedRealtime() - elapsedAtSet;
    }
}
