package com.cv.media.c.interfaces.service.profile;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.VodItemList;

import io.reactivex.Observable;

/** The profile's lists (favourites, continue watching, watch again ...), found through ARouter. */
public interface IProfileService extends IProvider {
    /** The id the current profile's row carries on the home page. */
    long getCurrentProfileId();

    /** The row of one list with its items; connected: the items from the device's own store. */
    Observable<ContentRow> getProfileList(long listId, boolean connected);

    /** The history rows, continue watching first. */
    Observable<VodItemList> loadHistory();

    /** The profile's lists, without items. */
    Observable<VodItemList> getProfileLists();

    long getFavoritesListId();

    long getHistoryListId();

    long getWatchlistId();

    long getOfflineListId();

    long getWatchedListId();
}
