/*
 * Room database of three profile tables, each keyed by account, sub-account and meta id. Room
 * generates the concrete class, and each abstract getter returns that table's generated DAO; being
 * version 1, it declares no migration.
 */
package com.cv.media.core.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.cv.media.core.dao.access.FavoriteDao;
import com.cv.media.core.dao.access.HistoryDao;
import com.cv.media.core.dao.access.WatchlistDao;
import com.cv.media.core.dao.entity.FavoriteItem;
import com.cv.media.core.dao.entity.HistoryItem;
import com.cv.media.core.dao.entity.WatchlistItem;

/** The profile cache: watch history, favourites and watchlist. */
@Database(entities = {HistoryItem.class, FavoriteItem.class, WatchlistItem.class}, version = 1, exportSchema = false)
public abstract class PublicDatabase extends RoomDatabase {
    public abstract HistoryDao historyDao();

    public abstract FavoriteDao favoriteDao();

    public abstract WatchlistDao watchlistDao();
}
