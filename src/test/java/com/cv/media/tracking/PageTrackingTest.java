/*
 * Checks, under Robolectric, what the trackers write to the log under Tracker.TAG: how long a page
 * stayed, reported when another activity resumes, and SLA events with their cost. Each test drives
 * activity lifecycles through ActivityController and moves the clock by idling the main looper. It
 * reads the written lines through reports(), which also empties the log, so each check sees only
 * the lines written since the one before.
 */
package com.cv.media.tracking;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;

import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.lib.tracker.Tracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PageTrackingTest {
    /**
     * Tagged with page id 42 after super.onCreate, so its stays are expected to be reported with
     * that id.
     */
    public static class PageA extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addTrackingParam(ActivityPageTracker.PAGE_ID_KEY, 42);
        }
    }

    /**
     * Marked with the ignore key, so its own stays are expected never to be reported.
     */
    public static class PageB extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addTrackingParam(ActivityPageTracker.PAGE_IGNORE_KEY, true);
        }
    }

    /**
     * Returns the messages logged under Tracker.TAG and clears the shadow log, so two calls never
     * return the same line.
     */
    private static List<String> reports() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) out.add(item.msg);
        ShadowLog.clear();
        return out;
    }

    private static void stay(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void stayOfThePreviousPageIsReportedWhenAnotherResumes() {
        ActivityController<PageA> a = Robolectric.buildActivity(PageA.class).create().start().resume();
        // Drops whatever was logged while PageA came up, so the next check sees only the stay.
        reports();
        stay(1500);
        a.pause();
        ActivityController<PageB> b = Robolectric.buildActivity(PageB.class).create().start().resume();
        // The 1500 ms idled while PageA was shown come back as its duration, in two lines.
        assertEquals(List.of(
                "page_stay {page_id=42, page_name=PageA, duration=1500}",
                "home_page_stay {page_id=42, page_name=PageA, extras=null, duration=1500}"), reports());

        stay(700);
        b.pause();
        a.resume();
        // Nothing when PageA resumes after PageB, because PageB is marked ignored and its 700 ms
        // go unreported.
        assertEquals(List.of(), reports());

        stay(300);
        a.pause();
        b.resume();
        // Only PageA's latest stay is reported, 300 ms counted from its last resume, not the
        // earlier 1500.
        assertEquals("page_stay {page_id=42, page_name=PageA, duration=300}", reports().get(0));
    }

    @Test
    public void slaEventsAreRecordedWithTimeSinceStart() {
        new PlayMediaTracker().track(PlayMediaTracker.EVENT_PLAY_PRELOAD_START, null, null);
        LoginTracker login = Tracker.get(LoginTracker.class);
        // cost is the time since EVENT_START: 0 for the start itself and 2500 - 1000 = 1500 for
        // the next event; the PlayMediaTracker event, given no time, logs cost=null.
        login.track(ApiSlaTracker.EVENT_START, 1000L, null);
        login.track(LoginTracker.EVENT_TO_HOME_PAGE, 2500L, "home");
        assertEquals(List.of(
                "sla_play_media {tracker=PlayMediaTracker, event=event_play_preload_start, cost=null, detail=null}",
                "sla_login {tracker=LoginTracker, event=event_start, cost=0, detail=null}",
                "sla_login {tracker=LoginTracker, event=event_to_home_page, cost=1500, detail=home}"),
                reports());
    }
}
