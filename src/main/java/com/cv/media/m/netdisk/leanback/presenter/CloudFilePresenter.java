/*
 * Shows a CloudFileItem as one focusable TextView holding its name and its size, formatted in
 * short form for the current locale, for example 1.2 MB. Unbinding has nothing to release.
 */
package com.cv.media.m.netdisk.leanback.presenter;

import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.cv.media.m.netdisk.model.CloudFileItem;

/** A package row: its name and size. */
public class CloudFilePresenter extends Presenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setFocusable(true);
        view.setPadding(24, 12, 24, 12);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Any item that is not a CloudFileItem throws a ClassCastException here.
        CloudFileItem file = (CloudFileItem) item;
        ((TextView) viewHolder.view).setText(file.getName()
                + "  " + Formatter.formatShortFileSize(viewHolder.view.getContext(), file.getSize()));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
