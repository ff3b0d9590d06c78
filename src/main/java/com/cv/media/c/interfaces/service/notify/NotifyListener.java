package com.cv.media.c.interfaces.service.notify;

/** Told when the ad notices change. */
public interface NotifyListener {
    void onNoticesChanged();
}
