package com.cv.media.m.player.play.ui;

import android.app.Activity;

import common.report.ReportIssue;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/** The player screen as its presenter sees it. */
public interface PlayView {
    IMediaPlayer getPlayer();

    Activity getActivity();

    void onReportRequested();

    void onReportIssue(ReportIssue reportIssue);
}
