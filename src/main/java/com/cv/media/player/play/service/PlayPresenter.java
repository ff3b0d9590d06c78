/*
 * Presenter for the play screen that handles problem reports and the exit playback metric.
 * onCreate builds a PlaybackInfoProvider, which gathers the current title, cloud source, position
 * and subtitle for the report dialog. It also builds a PlayStateListener whose onReport opens that
 * dialog, and getCallback opens the dialog too for the notifyOnReportListener name. onDestroy
 * sends one exit event: a trailer exit, or a full play exit with timing and tags.
 */
package com.cv.media.player.play.service;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.cv.media.subtitle.model.SubtitleModel;
import com.cv.media.tracking.HomeTrackingEvent;
import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.lib.tracker.Tracker;
import com.cv.media.m.player.play.listener.PlayStateListener;
import com.cv.media.m.player.play.ui.BasePresenter;
import com.cv.media.m.player.play.ui.PlayView;
import com.cv.media.m.player.report.PlaybackInfoProvider;
import com.cv.media.m.player.reportlog.ReportDialogFragment;
import com.cv.media.m.player.reportlog.ReportLogEntry;

import com.cv.media.base.log.AppLogger;
import common.report.ReportIssue;
import common.report.listener.ReportIssueListener;

public class PlayPresenter extends BasePresenter<PlayView> {
    private static final String TAG = PlayPresenter.class.getSimpleName();

    private PlaybackInfoProvider infoProvider;
    /**
     * Runs from onCreate, so infoProvider is null until then, and a dialog built earlier is handed
     * a null provider.
     */
    private void setupCallbacks() {
        infoProvider = new PlaybackInfoProvider() {
            @Override
            public ReportLogEntry getReportLog() {
                // Each field falls back to an empty string or -1 when videoInfo or currentCloud is
                // null, while position and duration are always read from the view's player.
                ReportLogEntry reportLogEntry = new ReportLogEntry();
                reportLogEntry.setTtid(videoInfo != null ? videoInfo.getTtid() : "");
                reportLogEntry.setAcct(currentCloud != null ? currentCloud.getAcct() : "");
                reportLogEntry.setAcctAlias(currentCloud != null ? currentCloud.getAcctAlias() : "");
                reportLogEntry.setCid(currentCloud != null ? currentCloud.getCid() : -1L);
                reportLogEntry.setEpisode(videoInfo != null ? videoInfo.getEpisode() : -1L);
                reportLogEntry.setSeason(videoInfo != null ? videoInfo.getSeason() : -1L);
                reportLogEntry.setResId(currentCloud != null ? currentCloud.getResId() : "");
                reportLogEntry.setResName(currentCloud != null ? currentCloud.getResName() : "");
                reportLogEntry.setCurrentPosition(getView().getPlayer().getCurrentPosition());
                // Multi-source is true only when cloudList holds more than one cloud.
                reportLogEntry.setMultiSource(cloudList != null && cloudList.size() > 1);
                reportLogEntry.setDuration(getView().getPlayer().getDuration());
                return reportLogEntry;
            }

            @Override
            public SubtitleModel getSubtitle() {
                return  subtitleManager != null ? subtitleManager.getSubtitle() : null;
            }
        };
        reportListener = new PlayStateListener() {
            @Override
            public void onReport(boolean isB) {
                // Unlike the notifyOnReportListener callback, this path also tells the view that a
                // report was requested.
                showReportDialog(isB);
                getView().onReportRequested();
            }
        };
    }

    public PlayPresenter(PlayView view) {
        super(view);
    }

    private void reportPlaybackMetrics() {
        try {
            if (playbackMetrics != null) {
                // A trailer sends only the trailer-exit event and returns before playbackMetrics
                // is filled in. A null videoInfo throws here, and the exception is caught and
                // logged below.
                if (videoInfo.isTrailer()) {
                    Tracker.get(HomeTrackingEvent.class).trackTrailerExit(videoInfo.getTtid(), videoInfo.getSeason(),
                        videoInfo.getEpisode(), videoInfo.getTitle(), videoInfo.getVideoType(), playSource, playScene);
                    return;
                }
                // The content id joins ttid, season and episode. For example, ttid tt1 with season
                // 2 and episode 5 gives tt1#S2#E5.
                String ttId = videoInfo.getTtid() + "#S" + videoInfo.getSeason() + "#E" + videoInfo.getEpisode();
                playbackMetrics.setContentId(ttId);
                playbackMetrics.setTitle(videoInfo.getTitle());
                playbackMetrics.setVideoType(videoInfo.getVideoType());
                playbackMetrics.setPlaySource(playSource);
                playbackMetrics.setPlayScene(playScene);
                playbackMetrics.setPlayDuration(playStartTime > 0 ? (playEndTime - playStartTime >= 0 ? playEndTime - playStartTime : 0) :
                        prepareStartTime > 0 ? (playEndTime - prepareStartTime) >= 0 ? playEndTime - prepareStartTime : 0 : 0);
                playbackMetrics.setPlayDuration(playStartTime > 0 ? (playEndTime - playStartTime >= 0 ? playEndTime - playStartTime : 0) : 0);
                playbackMetrics.setPlayStatus(playStatus);
                // Stay time is the elapsed-realtime span since enterTime, or 0 when enterTime is
                // not above zero.
                playbackMetrics.setStayDuration(enterTime > 0 ? SystemClock.elapsedRealtime() - enterTime : 0);
                // The tags carry prefixes: an audio language of en becomes A+en, and a resolution
                // of 1080p becomes R+1080p.
                playbackMetrics.setAudioTag("A+" + videoInfo.getAudioLanguage());
                playbackMetrics.setResolutionTag("R+" + videoInfo.getResolution());
                Tracker.get(HomeTrackingEvent.class).trackPlayExit(videoInfo.getTtid(), videoInfo.getSeason(),
                           videoInfo.getEpisode(), videoInfo.getTitle(), videoInfo.getVideoType(),
                           playbackMetrics.getContentId(), playbackMetrics.getPlaySource(),
                           playbackMetrics.getPlayScene(), playbackMetrics.getPlayDuration(),
                           playbackMetrics.getAudioTag(), playbackMetrics.getPlayStatus(),
                           playbackMetrics.getResolutionTag(), playbackMetrics.getStayDuration(), trackExtra);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "exit playback, feature films and trailers  metric report error!!!");
            e.printStackTrace();
        }
    }

    private void showReportDialog(boolean payStatus) {
        // The view's activity must be a FragmentActivity, because its support fragment manager is
        // passed on; otherwise the cast throws.
        ReportDialogFragment reportDialogFragment = ReportDialogFragment.newInstance(
                ((FragmentActivity) getView().getActivity()).getSupportFragmentManager(),
                new Bundle(),
                payStatus
            );
        reportDialogFragment.setInfoProvider(infoProvider);
        reportDialogFragment.setReportIssueListener(new ReportIssueListener() {
            @Override
            public void onReportIssue(ReportIssue reportIssue) {
                getView().onReportIssue(reportIssue);
            }
        });
        // A reportIssue tracking event is recorded each time a dialog is created, whichever path
        // asked for it.
        trackEvent("reportIssue");
    }

    @Override
    protected Callback getCallback(String methodName) {
        switch (methodName) {
            // Only this name is handled here; any other name goes to the superclass.
            case "notifyOnReportListener":
                return new Callback<Boolean>() {
                    @Override
                    public void call(Boolean isB) {
                        showReportDialog(isB);
                    }
                };

            default:
                return super.getCallback(methodName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle args) {
        super.onCreate(savedInstanceState, args);
        setupCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The metric is sent after super.onDestroy. Any exception inside it is logged and
        // swallowed, so teardown is not interrupted.
        reportPlaybackMetrics();
    }
}
