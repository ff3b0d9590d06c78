package common.report;

import com.cv.media.m.player.reportlog.ReportLogEntry;
import com.cv.media.subtitle.model.SubtitleModel;

/** A problem the user reports about a playback: the playback's log entry and its subtitle. */
public class ReportIssue {
    private final ReportLogEntry log;
    private final SubtitleModel subtitle;

    public ReportIssue(ReportLogEntry log, SubtitleModel subtitle) {
        this.log = log;
        this.subtitle = subtitle;
    }
}
