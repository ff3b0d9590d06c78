package com.cv.media.c.ui.column.leanback;

import androidx.recyclerview.widget.RecyclerView;

/** Item views of a row coming and going, and their focus. */
public interface ViewHolderEvents {
    void onViewDetached(RecyclerView.ViewHolder holder);

    void onViewAttached(RecyclerView.ViewHolder holder);

    void onViewFocusChanged(RecyclerView.ViewHolder holder, boolean hasFocus);
}
