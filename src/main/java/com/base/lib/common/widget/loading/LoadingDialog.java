/*
 * Keeps the spinner dialog in a static field so that at most one is showing. show does nothing
 * while one is up, and dismiss closes it and clears the field, so the next show builds a new
 * dialog.
 */
package com.base.lib.common.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** The one wait dialog: a spinner shown over the screen until dismissed. */
public final class LoadingDialog {
    private static Dialog dialog;

    private LoadingDialog() {
    }

    public static void show(Context context) {
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
