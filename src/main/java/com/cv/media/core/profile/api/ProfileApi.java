/*
 * Single entry point for profile calls, each returning an RxJava Observable. Favourite calls ask
 * LocalFavorites first, and history calls first check that LocalPlayback has a namespace; the
 * local helper passes on a non-null local answer as is and otherwise, like every watchlist call,
 * falls back to vendor, an Observable that only signals an IllegalStateException naming the call.
 */
package com.cv.media.core.profile.api;

import com.cv.media.core.dao.entity.FavoriteItem;
import com.cv.media.core.dao.entity.HistoryItem;
import com.cv.media.core.dao.entity.WatchlistItem;
import com.cv.media.core.profile.model.WatchStatusInfo;
import com.cv.media.remote.LocalFavorites;
import com.cv.media.remote.LocalPlayback;

import base.common.lib.api.net.response.ApiResponse;
import base.common.lib.api.net.response.ItemResponse;
import base.common.lib.api.net.response.ListResponse;
import io.reactivex.Observable;

/**
 * The profile calls. Favourites and history are answered by LocalFavorites and LocalPlayback,
 * which keep them on the device for the active account; everything else needs the vendor's
 * profile server, which is not available.
 */
public final class ProfileApi {
    /**
     * Eager singleton shared by all callers through getInstance.
     */
    private static final ProfileApi INSTANCE = new ProfileApi();

    public static ProfileApi getInstance() {
        return INSTANCE;
    }

    /**
     * The answer must already be an Observable of the right item type: the cast checks only that
     * it is an Observable, so the item type is not checked here. A null answer turns into the
     * vendor error for the named call.
     */
    @SuppressWarnings("unchecked")
    private static <T> Observable<T> local(Object answer, String call) {
        return answer != null ? (Observable<T>) answer : vendor(call);
    }

    private static <T> Observable<T> vendor(String call) {
        return Observable.error(new IllegalStateException(call + " needs the vendor profile server, which is not available"));
    }

    /**
     * History counts as local only while LocalPlayback reports a namespace; with null, getHistory
     * and uploadHistory fail with the vendor error without asking LocalPlayback.
     */
    private static boolean historyActive() {
        return LocalPlayback.namespace() != null;
    }

    public Observable<ApiResponse> addFavorite(FavoriteItem item) {
        return local(LocalFavorites.add(item), "addFavorite");
    }

    public Observable<ApiResponse> removeFavorite(long metaId) {
        return local(LocalFavorites.remove(metaId), "removeFavorite");
    }

    public Observable<ListResponse<FavoriteItem>> getFavorites(int page, int limit) {
        return local(LocalFavorites.list(page, limit), "getFavorites");
    }

    /** Reached only while local favourites are not active (ProfileRepository clears them itself). */
    public Observable<ApiResponse> clearFavorites() {
        return vendor("clearFavorites");
    }

    public Observable<ListResponse<HistoryItem>> getHistory(int page, int pageSize, int type) {
        return historyActive() ? local(LocalPlayback.history(page, pageSize, type), "getHistory") : vendor("getHistory");
    }

    public Observable<ItemResponse<WatchStatusInfo>> uploadHistory(HistoryItem item, boolean record) {
        // The item and record flag are not passed on; the local answer comes from
        // LocalPlayback.historyAck alone.
        return historyActive() ? local(LocalPlayback.historyAck(), "uploadHistory") : vendor("uploadHistory");
    }

    public Observable<ApiResponse> addWatchlist(WatchlistItem item) {
        return vendor("addWatchlist");
    }

    public Observable<ApiResponse> removeWatchlist(long metaId) {
        return vendor("removeWatchlist");
    }

    public Observable<ListResponse<WatchlistItem>> getWatchlist(int page, int pageSize) {
        return vendor("getWatchlist");
    }

    public Observable<ApiResponse> clearWatchlist() {
        return vendor("clearWatchlist");
    }
}
