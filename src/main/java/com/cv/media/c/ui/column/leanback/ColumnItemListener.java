package com.cv.media.c.ui.column.leanback;

/** A click on an item of a column. */
public interface ColumnItemListener {
    void onItemClick(Object item);
}
