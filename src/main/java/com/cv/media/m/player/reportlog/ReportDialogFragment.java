/*
 * Builds an alert dialog with ok and cancel buttons for reporting a playback problem. On ok, it
 * asks the provider for the current report log and subtitle, wraps them in a ReportIssue and
 * passes that to the listener. The provider and listener live only in fields set through setters,
 * not in the arguments bundle.
 */
package com.cv.media.m.player.reportlog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cv.media.m.player.report.PlaybackInfoProvider;
import com.valor.mfc.droid.tvapp.generic.listas.R;

import common.report.ReportIssue;
import common.report.listener.ReportIssueListener;

/**
 * The report-a-problem dialog. Sending asks the provider for the playback's data at that moment and
 * hands the report to the listener.
 */
public class ReportDialogFragment extends DialogFragment {
    private PlaybackInfoProvider infoProvider;
    private ReportIssueListener reportIssueListener;

    /** Shows the dialog (tag "report"); payStatus goes into its arguments. */
    public static ReportDialogFragment newInstance(FragmentManager manager, Bundle args, boolean payStatus) {
        ReportDialogFragment dialog = new ReportDialogFragment();
        // The caller's bundle is changed in place: payStatus is added to it before it becomes the
        // dialog's arguments.
        args.putBoolean("payStatus", payStatus);
        dialog.setArguments(args);
        // Setters called on the returned dialog after show still take effect, because the fields
        // are read only when ok is clicked.
        dialog.show(manager, "report");
        return dialog;
    }

    public void setInfoProvider(PlaybackInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }

    public void setReportIssueListener(ReportIssueListener reportIssueListener) {
        this.reportIssueListener = reportIssueListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.m_player_report)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // With no listener, ok just closes the dialog; the provider is asked for data
                    // only when a listener is present.
                    if (reportIssueListener != null) {
                        reportIssueListener.onReportIssue(new ReportIssue(infoProvider.getReportLog(), infoProvider.getSubtitle()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
