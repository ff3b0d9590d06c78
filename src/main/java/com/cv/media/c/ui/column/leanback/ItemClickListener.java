/*
 * Receives ColumnAdapter's item clicks: the presenter holder, the item and the adapter position.
 */
package com.cv.media.c.ui.column.leanback;

import androidx.leanback.widget.Presenter;

public interface ItemClickListener {
    void onItemClicked(Presenter.ViewHolder holder, Object item, long index);
}
