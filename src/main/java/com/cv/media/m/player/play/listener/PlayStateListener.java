package com.cv.media.m.player.play.listener;

/** Hears the player screen's requests to report a problem. */
public interface PlayStateListener {
    void onReport(boolean isB);
}
