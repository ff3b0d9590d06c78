package com.cv.media.c.ui.column.leanback;

import androidx.leanback.widget.Presenter;

/** A click on an item of a column: its view holder, the item and its position. */
public interface ItemClickListener {
    void onItemClicked(Presenter.ViewHolder holder, Object item, long index);
}
