package common.report.listener;

import common.report.ReportIssue;

/** Hears of a report the user sends. */
public interface ReportIssueListener {
    void onReportIssue(ReportIssue reportIssue);
}
