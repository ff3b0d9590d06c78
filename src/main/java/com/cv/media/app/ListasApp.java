package com.cv.media.app;

import android.app.Application;

import com.cv.media.lib.common_utils.app.GlobalApp;
import com.cv.media.tracking.ActivityPageTracker;

/** The program's Application. */
public class ListasApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GlobalApp.INSTANCE.init(this);
        registerActivityLifecycleCallbacks(ActivityPageTracker.getInstance());
    }
}
