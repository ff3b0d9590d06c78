/*
 * Adapts the waterfall presenter to the profile lists page. createItem gives each row an icon and
 * an empty-state hint by matching its id against the profile's favorites, history, watchlist,
 * offline and watched list ids. Clicks lead to removal, history playback, cached playback, a
 * playlist screen or VOD detail. fetchNotices makes no request and calls the success callback
 * directly, and filterAds keeps every row. Long-press state is shared through two static fields
 * that onClickItem reads and clears.
 */
package com.cv.media.m.home.homesub.favorites;

import android.os.Bundle;
import android.os.SystemClock;

import com.cv.media.c.interfaces.service.profile.IProfileService;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.tracking.ActivityPageTracker;
import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.m.home.HomeDrawables;
import com.cv.media.m.home.HomeStrings;
import com.cv.media.m.home.homesub.contract.WaterFallContract;
import com.cv.media.m.home.homesub.playlists.ConnectedPlaylistLoader;
import com.cv.media.m.home.homesub.playlists.PlaylistLoader;
import com.cv.media.m.home.homesub.waterfall.WaterFallPageView.WaterFallItem;
import com.cv.media.m.home.homesub.waterfall.playlist.PlayListContract;
import com.cv.media.m.home.homesub.waterfall.presenter.WaterFallPresenter;

import app.home.waterfall.ui.row.item.model.AdItem;
import app.home.waterfall.ui.row.item.model.VideoItem;
import com.cv.media.remote.LocalPlayback;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class FavoritesPresenter extends WaterFallPresenter {
    /**
     * refreshPlaylists uses this connected loader. createApi returns a plain PlaylistLoader.
     */
    PlayListContract loader = new ConnectedPlaylistLoader();

    public FavoritesPresenter(WaterFallContract contract) {
        super(contract);
    }


    @Override
    protected int pageSize() {
        return 20;
    }

    @Override
    protected boolean syncRowDetails() {
        return true;
    }




    @Override
    protected void onClickItem(int aggregatorIndex, int itemIndex) {
        // A click shortly after a long press removes the item instead of opening it.
        if (longPressed) {
            // The flag is cleared on every click after a long press, whether or not the click is
            // inside the window.
            longPressed = false;
            long diffTime = SystemClock.elapsedRealtime() - longPressTime;
            // The window is 1500 ms. A click 1200 ms after the long press removes the item, while
            // one 2000 ms after it opens the item normally.
            if (diffTime < 1500) {
                removeAt(aggregatorIndex, itemIndex);
                return;
            }
        }
        ContentRow aggregatorItemRow = rows.get(aggregatorIndex).getRow();
        // The page source is contentId, a colon, then the row id. It is set before the screen opens.
        if (getView().getActivity() instanceof BaseActivity) {
            ((BaseActivity) getView().getActivity()).setPageSource(contentId + ":" + aggregatorItemRow.id);
        }
        ContentItem item = aggregatorItemRow
                .getItems()
                .get(itemIndex);

        // When history playback handles the click, nothing else runs, including the tracking
        // parameter at the end.
        if (LocalPlayback.openHistory(aggregatorItemRow, item)) {
            return;
        }

        long offlineListId = ARouter.getInstance()
                .navigation(IProfileService.class)
                .getOfflineListId();
        // In the offline row, a cached item opens from its cache; an item not available offline
        // opens the whole row, as the More button does.
        if (aggregatorItemRow.getListId() == offlineListId) {
            if (item.offline.available) {
                openCachedItem(item);
            } else {
                onClickMore(aggregatorIndex);
            }
        } else {
            if (item.getKind() == ContentKind.PLAYLIST) {
                // A playlist item is opened as a row whose id is the item id, with its other two
                // constructor arguments null.
                ContentRow playlistItemRow = new ContentRow(item.id, null, null);
                openContent(playlistItemRow, null);
            } else {
                // The detail screen gets the item id, its type and a parentId of -1.
                Bundle bundle = new Bundle();
                bundle.putLong("id", item.id);
                bundle.putSerializable("type", item.type);
                bundle.putLong("parentId", -1L);
                getView().openVodDetail(bundle);
            }
        }
        // The tracking parameter is added only after navigation, so the removal path and the
        // history path skip it.
        if (getView().getActivity() instanceof BaseActivity) {
            ((BaseActivity) getView().getActivity()).addTrackingParam(ActivityPageTracker.PAGE_INFO_IDS_KEY, Arrays.asList(contentId, aggregatorItemRow.id));
        }

    }


    @Override
    protected boolean isDebugLogEnabled() {
        return false;
    }

    @Override
    protected void onClickMore(int aggregatorIndex) {
        // Uses the same page-source and tracking pattern as onClickItem, but always opens the
        // whole row.
        ContentRow row = rows.get(aggregatorIndex).getRow();
        if (getView().getActivity() instanceof BaseActivity) {
            ((BaseActivity) getView().getActivity()).setPageSource(contentId + ":" + row.id);
        }
        openContent(row, null);
        if (getView().getActivity() instanceof BaseActivity) {
            ((BaseActivity) getView().getActivity()).addTrackingParam(ActivityPageTracker.PAGE_INFO_IDS_KEY, Arrays.asList(contentId, row.id));
        }
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void markRowsUnseen() {

    }

    /**
     * Hands the item's cache id to the view under the key "CACHE_ID" through restoreFromBundle.
     */
    protected void openCachedItem(ContentItem it) {
        Bundle b = new Bundle();
        b.putString("CACHE_ID", it.offline.cacheId);
        ((WaterFallContract) getView()).restoreFromBundle(b);
    }

    @Override
    protected WaterFallItem createItem(ContentRow row) {

        // The profile list ids are compared in order and the first match wins; a row matching none
        // keeps the icon and hint from the base item.
        IProfileService prf = ARouter.getInstance()
                .navigation(IProfileService.class);
        long profileId=prf.getFavoritesListId();
        WaterFallItem item = super.createItem(row);

        if (profileId==row.id){
            // Base items and row items are paired by position, so item.items must hold at least as
            // many entries as row.items. VideoItem.list is true for playlist and search-list
            // kinds.
            for (int i = 0; i < row.items.size(); i++) {
                AdItem itemDetail = item.items.get(i);
                ContentItem vodItem = row.items.get(i);
                if (itemDetail instanceof VideoItem) {
                    ((VideoItem) itemDetail).list =
                            vodItem.getKind() == ContentKind.PLAYLIST
                                    || vodItem.getKind() == ContentKind.SEARCH_LIST;
                }

            }
            item.iconRes = HomeDrawables.c_ui_ic_favorites;
            if (item.items.isEmpty()) {
                item.hint =getString(HomeStrings.home_fav_hint);
            }
        }else if (prf.getHistoryListId()==row.id){
            item.iconRes = HomeDrawables.c_ui_ic_history;
            if (item.items.isEmpty()) {
                item.hint =getString(HomeStrings.home_history_hint);
            }
        }else if (prf.getWatchlistId()==row.id){
            item.iconRes = HomeDrawables.c_ui_ic_watchlist;
            if (item.items.isEmpty()) {
                item.hint =getString(HomeStrings.home_watchlist_hint);
            }
        }else if (prf.getOfflineListId()==row.id){
            item.iconRes = HomeDrawables.c_ui_ic_watchoffline;
            if (item.items.isEmpty()) {
                item.hint =getString(HomeStrings.home_cache_hint);
            }
        }else if (prf.getWatchedListId()==row.id){
            item.iconRes = HomeDrawables.c_ui_ic_watched;
            if (item.items.isEmpty()) {
                item.hint =getString(HomeStrings.home_watched_hint);
            }
        }

        // hasContent is only ever set to true here, never reset to false.
        if (!item.items.isEmpty()) {
            item.hasContent = true;
        }
        return item;

    }

    @Override
    protected PlayListContract createApi() {
        // createApi returns the plain loader, whereas refreshPlaylists uses the connected one held
        // in the loader field.
        return new PlaylistLoader();
    }

    @Override
    protected void fetchNotices(PlayListContract loader, Runnable onSuccess, Runnable onFail) {
        // No notices are requested; onSuccess runs synchronously when non-null, and onFail is
        // never called.
        if (onSuccess!=null){
            onSuccess.run();
        }
    }

    @Override
    protected void refreshPlaylists(PlayListContract loader) {
        // The loader passed in is ignored in favour of the field.
        super.refreshPlaylists(this.loader);
    }

    @Override
    protected LinkedHashMap<Integer, WaterFallItem> filterAds(List<WaterFallItem> adsDetails, boolean logFiltering) {
        // Keeps every item at its own index; logFiltering has no effect.
        LinkedHashMap<Integer, WaterFallItem> recordMap = new LinkedHashMap<>();
        // Example: the list [a, b, c] becomes {0=a, 1=b, 2=c}, in the same order.
        for (int i = 0; i < adsDetails.size(); i++) {
            recordMap.put(i, adsDetails.get(i));
        }
        return recordMap;
    }

    // Time and flag of the last long press, checked by the next click.
    public static long longPressTime = 0;
    public static boolean longPressed = false;
}
