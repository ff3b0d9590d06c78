package com.cv.media.tracking;

import com.cv.media.lib.tracker.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/** Home analytics events. */
public class HomeTrackingEvent {
    /** The list-data status a page sets under ActivityPageTracker.LIST_DATA_STATUS_KEY. */
    public static class PageExtras {
    }

    public void trackPageStay(String pageId, String pageName, PageExtras extras, long millis) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("page_id", pageId);
        params.put("page_name", pageName);
        params.put("extras", extras);
        params.put("duration", millis);
        Tracker.send("home_page_stay", params);
    }
}
