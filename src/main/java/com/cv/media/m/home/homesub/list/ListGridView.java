/*
 * The page-side interface that ListGridPresenter drives. It fills the left category column, the
 * grid in portrait or landscape card style, the filter panel with its groups and chosen
 * conditions, and the tips, and it receives through its notify methods the handlers the presenter
 * wants called on page events.
 */
package com.cv.media.m.home.homesub.list;

import android.util.Pair;

import com.cv.media.lib.common_utils.callback.Callback;
import com.cv.media.m.home.homesub.HomeSubPageView;
import com.cv.media.ui.listgrid.ListGridCell;
import com.cv.media.ui.listgrid.ListGridItem;

import java.util.List;

/** The list grid page as its presenter sees it: categories on the left, the chosen one's items in the grid, the filter panel and the tip. */
public interface ListGridView extends HomeSubPageView {
    void setFilterConditions(List<String> fc);

    void showFilterUI();

    void hideFilterUI();

    void enableFilter();

    void disableFilter();

    void onFilterShown();

    void onFilterHidden();

    /**
     * Each pair is a filter group's name and its value names in order; the presenter later reads
     * picked positions back as indexes into these lists.
     */
    void setFilterGroups(List<Pair<String, List<String>>> filterGroups, boolean isTvShow);

    void updateItems(List<ListGridCell> items, boolean refresh);

    void showNoConnectTip();

    void resetList();

    void clearList();

    void clearTip();

    void showPortraitItems(List<ListGridItem> categories, int selectedCategory, boolean hasMore);

    void showLandscapeItems(List<ListGridItem> categories, int selectedCategory, boolean hasMore);

    void selectLeftCategory(int selectCategory);

    void notifyCancelFilter(Callback callback);

    void notifyClickCategory(Callback callback);

    void notifyClickFilterBtn(Callback callback);

    void notifyClickItem(Callback callback);

    void notifyClickShowAll(Callback callback);

    void notifyClickShowConnect(Callback callback);

    void notifyConfirmFilter(Callback callback);
}
