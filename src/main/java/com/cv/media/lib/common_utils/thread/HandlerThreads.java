package com.cv.media.lib.common_utils.thread;

import android.os.HandlerThread;

public final class HandlerThreads {
    private HandlerThreads() {
    }

    /** A started handler thread of this name. */
    public static HandlerThread create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }
}
