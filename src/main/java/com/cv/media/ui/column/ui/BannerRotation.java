package com.cv.media.ui.column.ui;

import app.home.waterfall.ui.row.item.model.PlayItem;

/** Turns the banner to its next item every 5 s while the row does not have focus. */
public class BannerRotation implements Runnable {
    final PlayRowView row;

    public BannerRotation(PlayRowView row) {
        this.row = row;
    }

    @Override
    public void run() {
        if (!row.isAttachedToWindow()) {
            row.delayStarted = false;
            return;
        }
        if (!row.hasFocus() && row.listItems != null && !row.listItems.isEmpty()) {
            int next = (row.playView.getCurrentIndex() + 1) % row.listItems.size();
            row.setSelectedItem((PlayItem) row.listItems.get(next));
            row.playView.setIndicatorSelected(next);
        }
        row.postDelayed(this, 5000);
    }
}
