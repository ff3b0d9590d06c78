/*
 * Builds an AlertDialog from the title and content view, sets whether a touch outside cancels it
 * and its dismiss listener, shows it at once and returns it so the caller can dismiss it later.
 */
package com.cv.media.m.meta.vod.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/** The meta screens' dialogs: a title over a content view. */
public final class VodDialogs {
    private VodDialogs() {
    }

    public static AlertDialog show(Activity activity, String title, boolean cancelOnTouchOutside, View content,
                                   DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(content).create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }
}
