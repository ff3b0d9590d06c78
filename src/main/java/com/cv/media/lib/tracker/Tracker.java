package com.cv.media.lib.tracker;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics: get hands out one instance of each event class. The analytics service is
 * not part of this build, so send records each event in the log (tag "Tracker") instead.
 */
public final class Tracker {
    public static final String TAG = "Tracker";
    private static final Map<Class<?>, Object> EVENTS = new HashMap<>();

    private Tracker() {
    }

    public static synchronized <T> T get(Class<T> type) {
        Object event = EVENTS.get(type);
        if (event == null) {
            try {
                event = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type.getName(), e);
            }
            EVENTS.put(type, event);
        }
        return type.cast(event);
    }

    public static void send(String event, Map<String, ?> params) {
        Log.i(TAG, event + " " + params);
    }
}
