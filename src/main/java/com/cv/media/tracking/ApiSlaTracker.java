/*
 * Base for SLA trackers: each subclass supplies an SLA name and the API groups it covers, and all
 * of its events go through one TrackingHelper built from these.
 */
package com.cv.media.tracking;

import com.cv.media.c.tracking.annotation.TrackEvent;
import com.cv.media.lib.tracker.Tracker;

import java.util.List;

public abstract class ApiSlaTracker {
    public static String EVENT_HOT_START = "event_hot_start";
    static String EVENT_END_REASON = "event_end_reason";
    public static String EVENT_START = "event_start";
    public static String EVENT_END = "event_end";

    static String TAG_VERSION = "tag_version";

    /**
     * Built during construction, so subclass overrides of slaName and relatedApiGroup run before
     * subclass instance fields are set and may rely only on static fields.
     */
    private TrackingHelper mHelper = new TrackingHelper(getClass(), slaName(), relatedApiGroup());

    abstract String slaName();

    abstract List<ApiGroup> relatedApiGroup();

    void track(String event, Long time, String detail) {
        mHelper.track(event, time, detail);
    }

    /** Reports the event of the TrackEvent annotation on owner's method to the tracker it names. */
    public static void trackEvent(Class<?> owner, String method) {
        try {
            TrackEvent annotation = owner.getDeclaredMethod(method).getAnnotation(TrackEvent.class);
            ((ApiSlaTracker) Tracker.get(annotation.sla())).track(annotation.event(), null, null);
        } catch (NoSuchMethodException e) {
            // A missing no-arg method is rethrown with the method name as the message.
            throw new IllegalArgumentException(method, e);
        }
    }
}
