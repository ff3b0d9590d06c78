/*
 * Wraps one ContentRow with two presenter-side flags, seen and details loaded, both false until
 * set. The checksum is not stored here: both accessors go straight to the wrapped row, so setting
 * it changes the ContentRow object itself.
 */
package com.cv.media.m.home.homesub.waterfall.presenter;

import com.cv.media.c.interfaces.service.vod.ContentRow;

/** A row of the waterfall with its state: seen (exposed) and its items' details loaded. */
public class WaterFallRow {
    /**
     * Final, so a row with new content needs a new wrapper with fresh flags.
     */
    private final ContentRow row;
    private boolean exposed;
    private boolean detailLoaded;

    public WaterFallRow(ContentRow row) {
        this.row = row;
    }

    public ContentRow getRow() {
        return row;
    }

    public String getCheckSum() {
        return row.getCheckSum();
    }

    public void setCheckSum(String checkSum) {
        row.setCheckSum(checkSum);
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public boolean isDetailLoaded() {
        return detailLoaded;
    }

    public void setDetailLoaded(boolean detailLoaded) {
        this.detailLoaded = detailLoaded;
    }
}
