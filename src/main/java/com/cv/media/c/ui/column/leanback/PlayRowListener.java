package com.cv.media.c.ui.column.leanback;

/** Told about the trailer banner row: the item settled on, and focus leaving it. */
public interface PlayRowListener {
    void onIndexSelected(int index);

    void onLostFocus();
}
