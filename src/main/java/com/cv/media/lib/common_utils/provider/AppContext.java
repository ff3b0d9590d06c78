/*
 * Finds the process's Application by reflection on the framework's ActivityThread, so callers need
 * no context passed in.
 */
package com.cv.media.lib.common_utils.provider;

import android.app.Application;

/** The application context of the running process. */
public final class AppContext {
    private AppContext() {
    }

    public static Application getContext() {
        try {
            // Invoking with a null target calls the static currentApplication method; any
            // reflection failure becomes an IllegalStateException.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application", e);
        }
    }
}
