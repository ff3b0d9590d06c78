/*
 * Keeps the current profile's viewing history, favorites and watchlist in Room through three DAOs,
 * syncs them with ProfileApi, and exposes each list's size as a MutableLiveData counter. Most
 * reads and writes are RxJava chains on the IO scheduler: clears and history adds write Room first
 * and then call the API, while favorite and watchlist adds and removes call the API first. The
 * on...Added and on...Removed methods take an item or metaId plus an ApiResponse, and change Room
 * and the counters only when the response succeeded. Some favorite paths and all playback paths
 * defer to LocalFavorites or LocalPlayback.
 */
package com.cv.media.profile.data;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cv.media.core.dao.PublicDatabase;
import com.cv.media.core.dao.access.FavoriteDao;
import com.cv.media.core.dao.access.HistoryDao;
import com.cv.media.core.dao.access.WatchlistDao;
import com.cv.media.core.dao.entity.FavoriteItem;
import com.cv.media.core.dao.entity.HistoryItem;
import com.cv.media.core.dao.entity.WatchlistItem;
import com.cv.media.core.profile.ProfileSession;
import com.cv.media.core.profile.api.ProfileApi;
import com.cv.media.core.profile.config.ProfileLimits;
import com.cv.media.core.profile.model.WatchStatusInfo;
import com.cv.media.lib.common_utils.time.ServerClock;
import com.cv.media.remote.LocalFavorites;
import com.cv.media.remote.LocalPlayback;

import base.common.lib.api.net.response.ApiResponse;
import base.common.lib.api.net.response.ItemResponse;
import base.common.lib.data.db.room.DatabaseProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ProfileRepository {
    /**
     * The single shared repository, created lazily by getInstance; every DAO and counter below
     * belongs to this one object.
     */
    private static volatile ProfileRepository instance = null;

    /**
     * Double-checked locking. instance is volatile so that a thread skipping the lock never sees a
     * partly built instance.
     */
    public static ProfileRepository getInstance() {
        if (instance == null) {
            synchronized (ProfileRepository.class) {
                if (instance == null) {
                    instance = new ProfileRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Taken once in the constructor. A direct call to a method such as removeHistoryType or
     * cacheHistory runs its DAO work on the caller's thread; only calls inside the Observable
     * chains run on Schedulers.io().
     */
    private HistoryDao mHistoryDao;
    private FavoriteDao mFavoriteDao;
    private WatchlistDao mWatchlistDao;

    /**
     * Every counter starts at -1 until a load or change posts a value. postValue is used because
     * updates come from IO threads. The increment and decrement code below treats any value of
     * zero or less as a zero baseline.
     */
    private MutableLiveData<Integer> mHistoryCount = new MutableLiveData<>(-1);
    private MutableLiveData<Integer> mPendingHistoryCount = new MutableLiveData<>(-1);
    private MutableLiveData<Integer> mFavoriteCount = new MutableLiveData<>(-1);
    private MutableLiveData<Integer> mWatchlistCount = new MutableLiveData<>(-1);

    /**
     * Takes the DAOs from the PublicDatabase instance, so the singleton must first be obtained
     * after DatabaseProvider can supply that database.
     */
    private ProfileRepository() {
        PublicDatabase db = DatabaseProvider.getInstance().getDatabase(PublicDatabase.class);
        mHistoryDao = db.historyDao();
        mFavoriteDao = db.favoriteDao();
        mWatchlistDao = db.watchlistDao();
    }

    /**
     * A synchronous delete of every cached history row with this type, with no counter update;
     * clearHistoryOfType adds the counter reset.
     */
    public void removeHistoryType(int type) {
        mHistoryDao.deleteByType(type);
    }

    /**
     * Type 0 resets the main history counter and any other type resets the pending counter. It
     * then emits true once and completes, so it can serve as an Observable.create source.
     */
    private void clearHistoryOfType(int type, ObservableEmitter e) {
        removeHistoryType(type);
        if (type == 0)
            mHistoryCount.postValue(0);
        else
            mPendingHistoryCount.postValue(0);
        e.onNext(true);
        e.onComplete();
    }

    /**
     * enableRoomImport runs before the check. If clearIfActive returns true, nothing else happens
     * here. Otherwise Room is wiped first and the API clear is chained with flatMap, so it starts
     * only after the local wipe has emitted. The empty callbacks drop both the result and any
     * error.
     */
    public void clearFavorites() {
        LocalFavorites.enableRoomImport();
        if (LocalFavorites.clearIfActive()) return;

        Observable.create(this::clearFavoritesAsync).flatMap(
                        w -> ProfileApi.getInstance().clearFavorites())
                .subscribeOn(Schedulers.io())
                .subscribe(r -> {
                }, e -> {
                });
    }

    /**
     * Emits exactly one item, so the flatMap in clearFavorites makes exactly one API call.
     */
    private void clearFavoritesAsync(ObservableEmitter e) {
        mFavoriteDao.deleteAll();
        mFavoriteCount.postValue(0);
        e.onNext(true);
        e.onComplete();
    }

    /**
     * Follows the same order as clearFavorites (Room wipe, counter set to 0, then one API clear)
     * but has no LocalFavorites check.
     */
    public void clearWatchlist() {
        Observable.create(this::clearWatchlistAsync).flatMap(
                        w -> ProfileApi.getInstance().clearWatchlist())
                .subscribeOn(Schedulers.io())
                .subscribe(r -> {
                }, e -> {
                });
    }

    private void clearWatchlistAsync(ObservableEmitter e) {
        mWatchlistDao.deleteAll();
        mWatchlistCount.postValue(0);
        e.onNext(true);
        e.onComplete();
    }

    /**
     * Builds the row on the caller's thread. backdrop falls back to poster when empty, linked and
     * played are always 1, and playedTime comes from ServerClock rather than the device clock.
     * Account ids come from ProfileSession at call time.
     */
    public void addHistory(long metaId
            , String poster
            , String backdrop
            , String title
            , String videoType
            , long seasonNo
            , long episodeNo
            , int collectionTime
            , int duration
            , String resId
            , long cid
            , double rating
            , String resolution
            , String audioLanguage
            , boolean record) {
        HistoryItem historyItem = new HistoryItem();
        historyItem.setPoster(poster);
        historyItem.setBackdrop(!TextUtils.isEmpty(backdrop) ? backdrop : poster);
        historyItem.setTitle(title);
        historyItem.setLinked(1);
        historyItem.setVideoType(videoType);
        historyItem.setMetaId(metaId);
        historyItem.setSeasonNo(seasonNo);
        historyItem.setEpisodeNo(episodeNo);
        historyItem.setCollectionTime(collectionTime);
        historyItem.setDuration(duration);
        historyItem.setPlayed(1);
        historyItem.setResId(resId);
        historyItem.setCid(cid);
        historyItem.setRating(rating);
        historyItem.setPlayedTime(ServerClock.getInstance().currentTimeMillis());
        historyItem.setAccountId(ProfileSession.getInstance().getAccountId());
        historyItem.setSubAccountId(ProfileSession.getInstance().getSubAccountId());
        historyItem.setResolution(resolution);
        historyItem.setAudioLanguage(audioLanguage);

        Observable.create(e1 -> {
                    mHistoryDao.insert(historyItem);
                    // The count is read after the insert, so it includes the new row. For example,
                    // with 73 rows and the limit on, 50 is posted; with the limit off, 73 is
                    // posted.
                    int historyCount = mHistoryDao.countHistory(historyItem.getAccountId(), historyItem.getSubAccountId());
                    // the displayed history count is capped at 50 when the limit applies
                    if (ProfileLimits.getInstance().isHistoryLimited())
                        mHistoryCount.postValue(historyCount <= 50 ? historyCount : 50);
                    else
                        mHistoryCount.postValue(historyCount);
                    // The same historyItem instance is emitted into uploadHistory together with
                    // record, so the later update in the subscriber targets the row that was just
                    // inserted.
                    e1.onNext(historyItem);
                    e1.onComplete();
                }).flatMap(r -> ProfileApi.getInstance().uploadHistory((HistoryItem) r, record))
                .subscribeOn(Schedulers.io())
                .subscribe((Object r) -> {
                    // Only a non-null result whose watch status is 1 marks the row and writes it
                    // back. Any other response leaves Room as inserted, and errors are only
                    // printed.
                    ItemResponse response = (ItemResponse) r;
                    if (response != null && response.getResult() != null
                            && ((WatchStatusInfo) response.getResult()).getWatchStatus() == 1) {
                        historyItem.setWatchStatus(1);
                        mHistoryDao.update(historyItem);
                    }
                }, e -> {
                    e.printStackTrace();
                });
    }

    public void cacheHistory(List<HistoryItem> historyItems) {
        mHistoryDao.insertAll(historyItems);
    }

    /**
     * A public route to clearHistoryOfType, shaped for use as an Observable.create source.
     */
    public void deleteHistoryOfType(int type, ObservableEmitter e) {
        clearHistoryOfType(type, e);
    }

    public void loadLocalHistoryAsync(int type, ObservableEmitter e) {
        // Filters by the current sub-account and the given type, and turns a null DAO result into
        // an empty list, so subscribers always receive exactly one list.
        List<HistoryItem> history = mHistoryDao.getHistory(ProfileSession.getInstance().getSubAccountId(), type);
        history = history == null ? new ArrayList<>() : history;
        e.onNext(history);
        e.onComplete();
    }

    /**
     * A non-empty page 1 first removes all cached rows of the type and then caches the page. The
     * counter gets this page's size, not a server total: a first page of 20 posts 20. An empty
     * page 1 posts 0, while an empty later page changes nothing and returns an empty list.
     */
    private Observable<List<HistoryItem>> fetchHistory(int page, int pageSize, int type) {
        return ProfileApi.getInstance().getHistory(page, pageSize, type)
                .<List<HistoryItem>>map(p -> {
                    if (p != null && p.getResult() != null && p.getResult().size() != 0) {
                        if (page == 1) {
                            removeHistoryType(type);
                        }
                        cacheHistory(p.getResult());
                        if (type == 0)
                            mHistoryCount.postValue(p.getResult().size());
                        else
                            mPendingHistoryCount.postValue(p.getResult().size());
                        return p.getResult();
                    } else {
                        if (page == 1) {
                            if (type == 0)
                                mHistoryCount.postValue(0);
                            else
                                mPendingHistoryCount.postValue(0);
                            return new ArrayList<>();
                        } else {
                            return new ArrayList<>();
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * The cache path reads at most 20 rows for the current sub-account and emits an empty list for
     * null. Otherwise page 1 of size 20 is fetched with callback true, which replaces the
     * favorites cache.
     */
    public Observable<List<FavoriteItem>> loadFavorites(boolean fromCache) {
        // while local favorites are active, the list is always taken from the API
        if (fromCache && !LocalFavorites.isActive()) {
            return Observable.create((e) -> {
                List<FavoriteItem> favorites = mFavoriteDao.getFavorites(ProfileSession.getInstance().getSubAccountId(), 20);
                favorites = favorites == null ? new ArrayList<>() : favorites;
                e.onNext(favorites);
                e.onComplete();
            });
        }
        return fetchFavorites(1, 20, true);
    }

    public void clearFavoriteRecords() {
        mFavoriteDao.deleteAll();
    }

    /**
     * Uses page size 100; passing page 1 here also wipes the favorites cache before caching.
     */
    public Observable<List<FavoriteItem>> loadMoreFavorites(int page) {
        return fetchFavorites(page, 100, true);
    }

    public MutableLiveData<Integer> getFavoriteCount() {
        // A non-null LocalFavorites.count() is returned instead of the Room-backed counter, cast
        // to MutableLiveData.
        Object ret = LocalFavorites.count();
        if (ret != null) return (MutableLiveData) ret;
        return mFavoriteCount;
    }

    public void cacheFavorites(List<FavoriteItem> favoriteItems) {
        mFavoriteDao.insertAll(favoriteItems);
    }

    public LiveData<List<FavoriteItem>> observeFavorites(long metaId) {
        // When LocalFavorites returns a LiveData for the sub-account, that is returned and metaId
        // is not used; otherwise Room is observed by metaId.
        Object ret = LocalFavorites.observe(ProfileSession.getInstance().getSubAccountId());
        if (ret != null) return (LiveData) ret;
        return mFavoriteDao.observeByMetaId(metaId);
    }

    public ApiResponse onFavoriteAdded(FavoriteItem item, ApiResponse r) {
        // responses served by local favorites are not mirrored into Room
        if (LocalFavorites.isLocalResponse(r)) return r;
        if (r.isSuccess()) {
            mFavoriteDao.insert(item);
            // An unset counter of -1 (or 0) becomes 1; 4 becomes 5. The Room insert happens on
            // whatever thread runs the map.
            mFavoriteCount.postValue(mFavoriteCount.getValue() <= 0 ? 1 : mFavoriteCount.getValue() + 1);
        }
        return r;
    }

    public Observable<List<WatchlistItem>> loadWatchlist(boolean fromCache) {
        // The cache path reads up to 20 rows for the current sub-account; the other path fetches
        // page 1 of size 20 and replaces the watchlist cache.
        if (fromCache)
            return Observable.create((e) -> {
                loadLocalWatchlist(e);
            });
        else
            return fetchWatchlist(1, 20, true);
    }

    private void loadLocalWatchlist(ObservableEmitter e) {
        List<WatchlistItem> watchlistItems = mWatchlistDao.getWatchlist(ProfileSession.getInstance().getSubAccountId(), 20);
        watchlistItems = watchlistItems == null ? new ArrayList<>() : watchlistItems;
        e.onNext(watchlistItems);
        e.onComplete();
    }

    public Observable<List<WatchlistItem>> loadMoreWatchlist(int page) {
        return fetchWatchlist(page, 100, true);
    }

    public void clearWatchlistRecords() {
        mWatchlistDao.deleteAll();
    }

    public MutableLiveData<Integer> getWatchlistCount() {
        return mWatchlistCount;
    }

    public void cacheWatchlist(List<WatchlistItem> watchlistItems) {
        mWatchlistDao.insertAll(watchlistItems);
    }

    public LiveData<List<WatchlistItem>> observeWatchlist(long metaId) {
        return mWatchlistDao.observeByMetaId(metaId);
    }

    /**
     * Builds the item with addTime from ServerClock and ids from ProfileSession. Nothing is sent
     * until a subscriber subscribes; the API call and FavoriteAddHandler then run on the IO
     * scheduler.
     */
    public Observable<ApiResponse> addFavorite(long metaId, String poster, String backdrop, String title, int linked, String videoType, double rating) {
        FavoriteItem favoriteItem = new FavoriteItem();
        favoriteItem.setPoster(poster);
        favoriteItem.setBackdrop(backdrop);
        favoriteItem.setTitle(title);
        favoriteItem.setLinked(linked);
        favoriteItem.setVideoType(videoType);
        favoriteItem.setMetaId(metaId);
        favoriteItem.setRating(rating);
        favoriteItem.setAddTime(ServerClock.getInstance().currentTimeMillis());
        favoriteItem.setAccountId(ProfileSession.getInstance().getAccountId());
        favoriteItem.setSubAccountId(ProfileSession.getInstance().getSubAccountId());
        return ProfileApi.getInstance().addFavorite(favoriteItem)
                .map(new FavoriteAddHandler(this, favoriteItem))
                .subscribeOn(Schedulers.io());
    }

    public ApiResponse onHistoryRemoved(long metaId, ApiResponse r) {
        if (r.isSuccess()) {
            mHistoryDao.deleteByMetaId(metaId);
            // Decrements with a floor of 0: -1 or 0 posts 0, and 5 posts 4. Every cached row with
            // this metaId is deleted on success.
            mHistoryCount.postValue(mHistoryCount.getValue() <= 0 ? 0 : mHistoryCount.getValue() - 1);
        }
        return r;
    }

    public ApiResponse onFavoriteRemoved(long metaId, ApiResponse r) {
        // A LocalFavorites response leaves Room and the counter untouched.
        if (LocalFavorites.isLocalResponse(r)) return r;
        if (r.isSuccess()) {
            mFavoriteDao.deleteByMetaId(metaId);
            mFavoriteCount.postValue(mFavoriteCount.getValue() <= 0 ? 0 : mFavoriteCount.getValue() - 1);
        }
        return r;
    }

    public ApiResponse onWatchlistRemoved(long metaId, ApiResponse r) {
        if (r.isSuccess()) {
            mWatchlistDao.deleteByMetaId(metaId);
            // Uses the same zero floor as history: 3 posts 2, and -1 posts 0.
            mWatchlistCount.postValue(mWatchlistCount.getValue() <= 0 ? 0 : mWatchlistCount.getValue() - 1);
        }
        return r;
    }

    /**
     * The playback methods below delegate to LocalPlayback and cast its untyped results to
     * Observable, LiveData or MutableLiveData.
     */
    public void clearLocalPlayback(int type) {
        LocalPlayback.clear(type);
    }

    public Observable listLocalPlayback(boolean continueWatching, int type) {
        return (Observable) LocalPlayback.list(type);
    }

    public LiveData observeLocalPlayback(long metaId, int type) {
        return (LiveData) LocalPlayback.observe(type, false);
    }

    public MutableLiveData observeLocalPlaybackCount(int type) {
        return (MutableLiveData) LocalPlayback.observe(type, true);
    }

    public Observable pageLocalPlayback(int page, int size) {
        return (Observable) LocalPlayback.pageItems(page, 0);
    }

    public Observable removePlayback(long metaId) {
        return (Observable) LocalPlayback.remove(metaId);
    }

    public Observable lookupLocalPlayback(long key) {
        return (Observable) LocalPlayback.lookup(key);
    }

    public void loadHistoryItemAsync(long metaId, ObservableEmitter e) {
        // Looks up the row by the current sub-account and metaId.
        HistoryItem historyItem = mHistoryDao.getHistoryItem(ProfileSession.getInstance().getSubAccountId(), metaId);
        if (historyItem != null) {
            e.onNext(historyItem);
            e.onComplete();
        } else {
            // Used as an Observable.create source, this exception reaches subscribers through
            // onError rather than crashing the caller.
            throw new RuntimeException("no history!");
        }
    }

    /**
     * Built like addFavorite; no request is sent until the returned Observable is subscribed.
     */
    public Observable<ApiResponse> addWatchlistItem(long metaId, String poster, String backdrop, String title, int linked, String videoType, double rating) {
        WatchlistItem watchlistItem = new WatchlistItem();
        watchlistItem.setPoster(poster);
        watchlistItem.setBackdrop(backdrop);
        watchlistItem.setTitle(title);
        watchlistItem.setLinked(linked);
        watchlistItem.setAddTime(ServerClock.getInstance().currentTimeMillis());
        watchlistItem.setMetaId(metaId);
        watchlistItem.setRating(rating);
        watchlistItem.setVideoType(videoType);
        watchlistItem.setAccountId(ProfileSession.getInstance().getAccountId());
        watchlistItem.setSubAccountId(ProfileSession.getInstance().getSubAccountId());
        return ProfileApi.getInstance().addWatchlist(watchlistItem)
                .map(new WatchlistAddHandler(this, watchlistItem))
                .subscribeOn(Schedulers.io());
    }

    public ApiResponse onWatchlistAdded(WatchlistItem item, ApiResponse r) {
        if (r.isSuccess()) {
            mWatchlistDao.insert(item);
            // Increments from a zero baseline: -1 becomes 1, and 2 becomes 3.
            mWatchlistCount.postValue(mWatchlistCount.getValue() <= 0 ? 1 : mWatchlistCount.getValue() + 1);
        }
        return r;
    }

    /**
     * The API call runs first; WatchlistRemoveHandler and FavoriteRemoveHandler receive the
     * repository and metaId for the mapping step.
     */
    public Observable<ApiResponse> removeFavorite(long metaId) {
        return ProfileApi.getInstance().removeFavorite(metaId)
                .map(new FavoriteRemoveHandler(this, metaId))
                .subscribeOn(Schedulers.io());
    }

    public Observable<ApiResponse> removeWatchlistItem(long metaId) {
        return ProfileApi.getInstance().removeWatchlist(metaId)
                .map(new WatchlistRemoveHandler(this, metaId))
                .subscribeOn(Schedulers.io());
    }

    private Observable<List<FavoriteItem>> fetchFavorites(int page, int limit, boolean callback) {
        return ProfileApi.getInstance().getFavorites(page, limit)
                .<List<FavoriteItem>>map(p -> {
                    // A LocalFavorites response is returned as is, without caching or a counter
                    // update.
                    if (LocalFavorites.isLocalResponse(p)) return p.getResult();
                    if (p != null && p.getResult() != null && p.getResult().size() != 0) {
                        // Page 1 wipes Room when callback is true, as for loadFavorites and the
                        // paged loads, so favorites removed elsewhere leave the cache.
                        if (page == 1 && callback) {
                            clearFavoriteRecords();
                        }
                        cacheFavorites(p.getResult());
                        // Unlike fetchHistory, this posts the server's total count. For example, a
                        // first page of 20 with a total of 57 clears Room, caches those 20 rows
                        // and posts 57.
                        mFavoriteCount.postValue(p.getTotalCount());
                        return p.getResult();
                    } else {
                        // Only an empty first page resets the counter to 0; an empty later page
                        // leaves both the counter and the cache as they were.
                        if (page == 1) {
                            mFavoriteCount.postValue(0);
                            return new ArrayList<>();
                        } else {
                            return new ArrayList<>();
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }

    private Observable<List<WatchlistItem>> fetchWatchlist(int page, int pageSize, boolean firstPageRefresh) {
        return ProfileApi.getInstance().getWatchlist(page, pageSize)
                .<List<WatchlistItem>>map(p -> {
                    if (p != null && p.getResult() != null && p.getResult().size() != 0) {
                        // Page 1 clears Room when firstPageRefresh is true, as for the paged loads
                        // and the non-cache path of loadWatchlist.
                        if ((page == 1) && firstPageRefresh) {
                            clearWatchlistRecords();
                        }
                        cacheWatchlist(p.getResult());
                        // Posts the server total, not the page size: a page of 100 rows with a
                        // total of 240 posts 240.
                        mWatchlistCount.postValue(p.getTotalCount());
                        return p.getResult();
                    } else {
                        // An empty page 1 posts 0, and an empty later page leaves the counter
                        // unchanged; both return an empty list.
                        if (page == 1) {
                            mWatchlistCount.postValue(0);
                            return new ArrayList<>();
                        } else {
                            return new ArrayList<>();
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }
}
