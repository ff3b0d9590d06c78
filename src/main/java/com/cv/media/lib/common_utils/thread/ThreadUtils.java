/*
 * Runs tasks off the caller's thread on one shared cached pool, which reuses idle threads and adds
 * new ones when all are busy.
 */
package com.cv.media.lib.common_utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static void runAsync(Runnable task) {
        BACKGROUND.execute(task);
    }
}
