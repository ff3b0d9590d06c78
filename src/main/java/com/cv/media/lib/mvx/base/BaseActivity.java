package com.cv.media.lib.mvx.base;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/** Base of the app's screens: holds the page params that page tracking reports. */
public class BaseActivity extends FragmentActivity {
    private final Map<String, Object> pageParams = new HashMap<>();
    protected String pageTag;

    public void addTrackingParam(String key, Object value) {
        pageParams.put(key, value);
    }

    public Object getPageParam(String key) {
        return pageParams.get(key);
    }

    public Map<String, Object> getPageParams() {
        return pageParams;
    }

    /** The ids page tracking reports for this page (PAGE_INFO_IDS_KEY). */
    public void setTrackingId(Object... ids) {
        addTrackingParam(com.cv.media.tracking.ActivityPageTracker.PAGE_INFO_IDS_KEY, java.util.Arrays.asList(ids));
    }

    /** Where the next page is opened from. */
    public void setPageSource(String source) {
        pageTag = source;
    }

    public Object getPageTag() {
        return pageTag;
    }
}
