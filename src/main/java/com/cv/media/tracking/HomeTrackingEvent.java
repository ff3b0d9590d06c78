package com.cv.media.tracking;

import com.cv.media.lib.tracker.Tracker;

import java.util.LinkedHashMap;
import java.util.List;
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

    public enum BannerType { Banner }

    public enum BannerAction { Exposure, Click }

    public void trackBanner(String noticeId, BannerType type, String url, String pageId, String pageName, BannerAction action) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("notice_id", noticeId);
        params.put("type", type);
        params.put("url", url);
        params.put("page_id", pageId);
        params.put("page_name", pageName);
        params.put("action", action);
        Tracker.send("home_banner", params);
    }

    public void trackRowsExposure(List<String> rowIds, List<String> rowNames, String pageId, String pageName) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("row_ids", rowIds);
        params.put("row_names", rowNames);
        params.put("page_id", pageId);
        params.put("page_name", pageName);
        Tracker.send("home_rows_exposure", params);
    }

    public void trackPageLoad(String pageName, String pageId, String pageIndex, boolean success, String errorCode) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("page_name", pageName);
        params.put("page_id", pageId);
        params.put("page_index", pageIndex);
        params.put("success", success);
        params.put("error_code", errorCode);
        Tracker.send("home_page_load", params);
    }
}
