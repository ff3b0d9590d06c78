package com.cv.media.ui.listgrid;

/** A category of the left list. */
public class ListGridCell {
    public final String title;

    public ListGridCell(String title) {
        this.title = title;
    }
}
