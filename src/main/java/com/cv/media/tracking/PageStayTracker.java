package com.cv.media.tracking;

import com.cv.media.lib.tracker.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reports how long a page stayed in front. */
public class PageStayTracker {
    public void trackPageStay(String pageId, String pageName, long millis) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("page_id", pageId);
        params.put("page_name", pageName);
        params.put("duration", millis);
        Tracker.send("page_stay", params);
    }
}
