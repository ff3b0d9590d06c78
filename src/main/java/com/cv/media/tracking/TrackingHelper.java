package com.cv.media.tracking;

import android.os.SystemClock;

import com.cv.media.lib.tracker.Tracker;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the events of one SLA. A start event (EVENT_START or EVENT_HOT_START) begins a run;
 * every event is recorded with the milliseconds since that start (null before any start). A null
 * time means now (elapsedRealtime).
 */
class TrackingHelper {
    private final String owner;
    private final String slaName;
    private Long startTime;

    TrackingHelper(Class<?> owner, String slaName, List<ApiGroup> apiGroups) {
        this.owner = owner.getSimpleName();
        this.slaName = slaName;
    }

    synchronized void track(String event, Long time, String detail) {
        long at = time != null ? time : SystemClock.elapsedRealtime();
        if (ApiSlaTracker.EVENT_START.equals(event) || ApiSlaTracker.EVENT_HOT_START.equals(event)) {
            startTime = at;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("tracker", owner);
        params.put("event", event);
        params.put("cost", startTime == null ? null : at - startTime);
        params.put("detail", detail);
        Tracker.send(slaName, params);
    }
}
