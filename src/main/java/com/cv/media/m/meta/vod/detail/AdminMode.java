package com.cv.media.m.meta.vod.detail;

/** Admin mode shows tags and subtitle levels meant for admins. Nothing in this build turns it on. */
public final class AdminMode {
    private static volatile boolean enabled;

    private AdminMode() {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
