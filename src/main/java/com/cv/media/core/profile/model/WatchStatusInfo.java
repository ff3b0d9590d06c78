package com.cv.media.core.profile.model;

/** The answer to a history upload: watch status 1 marks the title watched. */
public class WatchStatusInfo {
    private int watchStatus;

    public int getWatchStatus() {
        return watchStatus;
    }
}
