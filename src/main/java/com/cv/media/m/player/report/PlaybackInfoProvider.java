package com.cv.media.m.player.report;

import com.cv.media.m.player.reportlog.ReportLogEntry;
import com.cv.media.subtitle.model.SubtitleModel;

/** Gives the report dialog the playback's data when it asks for it. */
public interface PlaybackInfoProvider {
    ReportLogEntry getReportLog();

    SubtitleModel getSubtitle();
}
