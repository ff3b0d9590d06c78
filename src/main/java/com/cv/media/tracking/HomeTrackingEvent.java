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

    public void trackTrailerExit(String ttid, int season, int episode, String title, String videoType,
            String playSource, String playScene) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ttid", ttid);
        params.put("season", season);
        params.put("episode", episode);
        params.put("title", title);
        params.put("video_type", videoType);
        params.put("play_source", playSource);
        params.put("play_scene", playScene);
        Tracker.send("trailer_exit", params);
    }

    public void trackPlayExit(String ttid, int season, int episode, String title, String videoType,
            String contentId, String playSource, String playScene, long playDuration, String audioTag,
            String playStatus, String resolutionTag, long stayDuration, Map<String, Object> extra) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ttid", ttid);
        params.put("season", season);
        params.put("episode", episode);
        params.put("title", title);
        params.put("video_type", videoType);
        params.put("content_id", contentId);
        params.put("play_source", playSource);
        params.put("play_scene", playScene);
        params.put("play_duration", playDuration);
        params.put("audio", audioTag);
        params.put("play_status", playStatus);
        params.put("resolution", resolutionTag);
        params.put("stay_duration", stayDuration);
        if (extra != null) params.putAll(extra);
        Tracker.send("play_exit", params);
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
