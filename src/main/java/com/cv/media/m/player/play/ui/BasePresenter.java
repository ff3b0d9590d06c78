package com.cv.media.m.player.play.ui;

import android.os.Bundle;
import android.os.SystemClock;

import com.cv.media.c.server.model.CloudDo;
import com.cv.media.c.server.model.PlayInfo;
import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.tracker.Tracker;
import com.cv.media.m.player.play.listener.PlayStateListener;
import com.cv.media.m.player.report.PlaybackMetrics;
import com.cv.media.m.player.subtitle.SubtitleManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the player's presenters. It holds what the player screen tells of the playback: the
 * video, its cloud sources, the subtitle shown, the play state and its times (elapsedRealtime).
 */
public abstract class BasePresenter<V> {
    /** The view; LocalPlayback reaches the screen's start position through it (R.v.J). */
    private final V v;
    protected PlayInfo videoInfo;
    protected CloudDo currentCloud;
    protected List<CloudDo> cloudList;
    protected SubtitleManager subtitleManager;
    protected PlayStateListener reportListener;
    protected PlaybackMetrics playbackMetrics;
    protected String playSource, playScene, playStatus;
    protected long enterTime, prepareStartTime, playStartTime, playEndTime;
    protected Map<String, Object> trackExtra = new LinkedHashMap<>();

    public BasePresenter(V view) {
        this.v = view;
    }

    public V getView() {
        return v;
    }

    public void onCreate(Bundle savedInstanceState, Bundle args) {
        enterTime = SystemClock.elapsedRealtime();
        playbackMetrics = new PlaybackMetrics();
        subtitleManager = new SubtitleManager();
    }

    public void onDestroy() {
    }

    /** The callback for a view notification by its method name; null for none. */
    protected Callback getCallback(String methodName) {
        return null;
    }

    protected void trackEvent(String event) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("event", event);
        params.put("ttid", videoInfo == null ? null : videoInfo.getTtid());
        Tracker.send("player_event", params);
    }
}
