/*
 * init stores the Application, empties the list and registers this singleton for activity
 * callbacks; from then on onActivityCreated appends and onActivityDestroyed removes, each under
 * the list's lock. Activities created before init are never recorded, and getApp returns null
 * until init runs.
 */
package com.cv.media.lib.common_utils.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The running application and its live activities, in the order they were created. Filled once
 * the Application calls init.
 */
public final class GlobalApp implements Application.ActivityLifecycleCallbacks {
    public static final GlobalApp INSTANCE = new GlobalApp();

    /**
     * Every access holds this list's monitor.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Application app;

    private GlobalApp() {
    }

    public void init(Application app) {
        this.app = app;
        synchronized (activities) {
            activities.clear();
        }
        app.registerActivityLifecycleCallbacks(this);
    }

    public Application getApp() {
        return app;
    }

    /**
     * Streams a copy taken under the lock, so later creations or removals neither change nor break
     * a stream already handed out.
     */
    public Stream<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<>(activities).stream();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
