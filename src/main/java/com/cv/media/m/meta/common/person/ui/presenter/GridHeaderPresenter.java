/*
 * Shows a leanback HeaderItem's name as the row's title in a plain TextView. The view keeps no
 * state for the item, so unbinding has nothing to release.
 */
package com.cv.media.m.meta.common.person.ui.presenter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;

/** A row's title. */
public class GridHeaderPresenter extends Presenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView title = new TextView(parent.getContext());
        title.setTextSize(20);
        // setTextSize takes sp, but these padding values are raw pixels.
        title.setPadding(0, 16, 0, 8);
        return new ViewHolder(title);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(((HeaderItem) item).getName());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
