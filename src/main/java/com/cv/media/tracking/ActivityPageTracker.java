/*
 * Measures how long each activity stays in front and reports it, and lists the app's open
 * activities with their page details. As lifecycle callbacks, it records an elapsed-realtime start
 * when an activity resumes. When a different activity resumes next, it takes the previous
 * activity's start, works out the interval and sends it, with that page's parameters, to two
 * trackers. The start-time map, the snapshot map and the current activity are the state shared
 * between callbacks.
 */
package com.cv.media.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.cv.media.lib.common_utils.app.GlobalApp;
import com.cv.media.lib.common_utils.util.Singleton;
import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.lib.tracker.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityPageTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Keys looked up in a BaseActivity's page parameters, except PAGE_INFO_FROM_KEY, which is read
     * from the activity's intent extras.
     */
    public static String LIST_DATA_STATUS_KEY = "KEY_LIST_DATA_STATUS";
    public static String PAGE_ID_KEY = "KEY_PAGE_ID";
    public static String PAGE_IGNORE_KEY = "KEY_PAGE_IGNORE";
    public static String PAGE_PATH_SKIP_KEY = "KEY_PAGE_PATH_SKIP";
    public static String PAGE_INFO_IDS_KEY = "KEY_PAGE_INFO_IDS";
    public static String PAGE_INFO_FROM_KEY = "KEY_PAGE_INFO_FROM";

    /**
     * Lazily builds the one shared tracker through Singleton.create.
     */
    private static final Singleton<ActivityPageTracker> instanceHolder =
            new Singleton<ActivityPageTracker>() {
                @Override
                protected ActivityPageTracker create() {
                    return new ActivityPageTracker();
                }
            };

    /**
     * Elapsed-realtime milliseconds at each activity's last resume; 0 from creation until the
     * first resume.
     */
    private final HashMap<Activity, Long> activityStartTimes = new HashMap<>();
    /**
     * Keyed by the activity just resumed, holding a snapshot of the page it replaced; the entry is
     * dropped when that activity is left.
     */
    private final HashMap<Activity, ActivityPageSnapshot> activitySnapshots = new HashMap<>();
    private Activity currentActivity;

    public static ActivityPageTracker getInstance() {
        return instanceHolder.get();
    }

    private void reportPageStay(long millisInterval, Activity activity) {
        try {
            ActivityPageSnapshot activityPageSnapshot = ActivityPageSnapshot.capture(activity);
            // pageId stays null when the page has no id; any other value is turned into its string
            // form.
            Object pageIdObj = activityPageSnapshot.params.get(PAGE_ID_KEY);
            String pageId = null;
            if(pageIdObj != null){
                pageId = String.valueOf(pageIdObj);
            }
            Tracker.get(PageStayTracker.class).trackPageStay(pageId, activityPageSnapshot.activityClass.getSimpleName(), millisInterval);
            // The list data status param is cast to PageExtras; a wrong type or any other failure
            // falls into the catch below, which only prints the trace, so neither report is
            // retried.
            Tracker.get(HomeTrackingEvent.class).trackPageStay(pageId, activityPageSnapshot.activityClass.getSimpleName(), (HomeTrackingEvent.PageExtras) activityPageSnapshot.params.get(LIST_DATA_STATUS_KEY), millisInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class PageInfoList {
        final List<PageInfo> infos = new ArrayList<>();
    }

    /**
     * Builds one PageInfo per open activity in GlobalApp order, skipping pages that set the path
     * skip param; a failure outside the per-page block returns an empty list.
     */
    public synchronized List<PageInfo> getActivityInfos() {
        try {
            List<Activity> activities = GlobalApp.INSTANCE.getActivities().toList();
            PageInfoList value = new PageInfoList();
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                PageInfo info = new PageInfo();
                info.name = activity.getClass().getSimpleName();
                // index is the position in the full list, so skipped pages leave gaps: with A, B
                // (skipped), C the result holds indices 0 and 2.
                info.index = i;
                if (activity instanceof BaseActivity) {
                    // If a page param read throws, the rest of this block is abandoned but the
                    // info is still added with the fields set so far.
                    try {
                        Object pageSkip = null;
                        pageSkip = ((BaseActivity) activity).getPageParam(PAGE_PATH_SKIP_KEY);
                        if (pageSkip != null) {
                            continue;
                        }
                        // One id gives id and an empty subId, two give id and subId, and any other
                        // count or no collection gives both empty.
                        Collection ids = (Collection) ((BaseActivity) activity).getPageParam(PAGE_INFO_IDS_KEY);
                        if (ids != null && ids.size() == 1) {
                            info.id = String.valueOf(ids.toArray()[0]);
                            info.subId = "";
                        } else if (ids != null && ids.size() == 2) {
                            info.id = String.valueOf(ids.toArray()[0]);
                            info.subId = String.valueOf(ids.toArray()[1]);
                        } else {
                            info.id = "";
                            info.subId = "";
                        }

                        String tag = (String) ((BaseActivity) activity).getPageTag();
                        if(tag != null){
                            info.tag = tag;
                        }else{
                            info.tag = "";
                        }
                        String from = activity.getIntent().getStringExtra(PAGE_INFO_FROM_KEY);
                        info.from = from != null ? from : "";
                    } catch (Exception e) {
                    }
                }
                value.infos.add(info);
            }
            return value.infos;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Placeholder start time; resume overwrites it before any interval is measured.
        activityStartTimes.put(activity, 0L);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    // When another activity comes to the front, report how long the previous one was shown.
    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming the same activity again only restarts its timer. Example: the previous page
        // resumed at 10000 ms and this one at 13500 ms, so 3500 ms is reported.
        if (currentActivity != null && currentActivity != activity) {
            activitySnapshots.put(activity, ActivityPageSnapshot.capture(currentActivity));
            // The start time is removed before the ignore check, so ignored pages and
            // non-BaseActivity pages also lose their entry without a report.
            Long curMillis = activityStartTimes.remove(currentActivity);
            if (currentActivity instanceof BaseActivity && (((BaseActivity) currentActivity).getPageParam(PAGE_IGNORE_KEY) == null)) {
                if (curMillis != null) {
                    long millisInterval = SystemClock.elapsedRealtime() - curMillis;
                    reportPageStay(millisInterval, currentActivity);
                }
            }

            activitySnapshots.remove(currentActivity);

        }
        activityStartTimes.put(activity, SystemClock.elapsedRealtime());
        currentActivity = activity;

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

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The current activity keeps its start time even after it is destroyed, so the next resume
        // can still measure it.
        if (activity != currentActivity) {
            activityStartTimes.remove(activity);
        }
    }

    private static class ActivityPageSnapshot {
        final Map<String, Object> params = new HashMap<>();

        Class<? extends Activity> activityClass;

        /**
         * Copies the page params of a BaseActivity; other activities get an empty map and only
         * their class.
         */
        static ActivityPageSnapshot capture(Activity activity) {
            ActivityPageSnapshot snapshot = new ActivityPageSnapshot();
            if(activity instanceof BaseActivity){
                snapshot.params.putAll(((BaseActivity) activity).getPageParams());
            }
            snapshot.activityClass = activity.getClass();
            return snapshot;
        }
    }
}
