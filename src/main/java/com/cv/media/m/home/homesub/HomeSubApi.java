package com.cv.media.m.home.homesub;

import com.cv.media.lib.mvx.mvp.RequestCallback;

/** The model of a home sub-page. */
public interface HomeSubApi {
    /** Loads the page's content ahead (refresh: fresh, not from an earlier load). */
    void fetchContent(long contentId, boolean refresh, RequestCallback callback);
}
