package com.cv.media.ui.listgrid;

import java.util.List;

/** What the list grid reports: grid scrolling and keys, clicks on categories, items, scopes and the filter panel. */
public interface ListGridListener {
    void onCloseToItemBottom();

    void onToItemBottom();

    /** filter: the picked value's index in each group, in group order. */
    void onConfirmFilter(List<Integer> filter);

    void onClickItem(int position);

    void onCancelFilter();

    void onClickFilter();

    void onClickFilterBtn();

    void onClickShowAll();

    void onClickShowConnect();

    void onUserQuickToBrowseUp();

    void onClickCategory(int position);
}
