/*
 * Turns each screen event into an event name plus a parameter map and passes both to Tracker.send.
 * Hot-key clicks and searches carry the text under "keyword", and page loads carry the page id,
 * the page and the load time in milliseconds.
 */
package com.cv.media.m.netdisk.report;

import com.cv.media.lib.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

/** The net-disk screens' analytics events, sent through Tracker. */
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void reportHotKeyClick(String keyword) {
        send("netdisk_hot_key_click", "keyword", keyword);
    }

    public static void reportSearch(String keyword) {
        send("netdisk_search", "keyword", keyword);
    }

    public static void reportPageLoad(String pageId, String page, long millis) {
        Map<String, Object> params = new HashMap<>();
        params.put("page_id", pageId);
        params.put("page", page);
        params.put("load_time", millis);
        Tracker.send("page_load", params);
    }

    private static void send(String event, String key, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        Tracker.send(event, params);
    }
}
