/*
 * Room DAO for the watchlist table, matching the favourites DAO query for query: REPLACE inserts
 * keep one row per account, sub-account and title, the list is capped by limit, and deletes by
 * meta id reach every account.
 */
package com.cv.media.core.dao.access;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cv.media.core.dao.entity.WatchlistItem;

import java.util.List;

@Dao
public interface WatchlistDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WatchlistItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<WatchlistItem> items);

    /** Newest first. */
    @Query("SELECT * FROM watchlist WHERE subAccountId = :subAccountId ORDER BY addTime DESC LIMIT :limit")
    List<WatchlistItem> getWatchlist(long subAccountId, int limit);

    /**
     * The LiveData re-runs the query whenever the watchlist table changes.
     */
    @Query("SELECT * FROM watchlist WHERE metaId = :metaId")
    LiveData<List<WatchlistItem>> observeByMetaId(long metaId);

    @Query("DELETE FROM watchlist WHERE metaId = :metaId")
    void deleteByMetaId(long metaId);

    @Query("DELETE FROM watchlist")
    void deleteAll();
}
