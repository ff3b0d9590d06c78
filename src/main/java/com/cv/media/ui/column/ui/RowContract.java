package com.cv.media.ui.column.ui;

import com.cv.media.lib.common_utils.callback.Callback;

import java.util.List;

import app.home.waterfall.ui.row.item.model.AdItem;
import app.media.column.ui.module.list.model.Title;

/** A row of cards. */
public interface RowContract {
    void setTitle(Title title);

    void dispatchHolderFocus(boolean focus);

    void bindItems(List<? extends AdItem> items, boolean loop);

    void setOnClickCallback(Callback<Integer> onClickCallback);

    void setOnClickMoreCallback(Callback<Object> onClickMoreCallback);
}
