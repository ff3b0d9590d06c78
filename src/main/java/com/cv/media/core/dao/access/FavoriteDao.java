/*
 * Room DAO for the favorite table. Inserts with REPLACE overwrite any row with the same account,
 * sub-account and meta id, so saving a title twice keeps one row; reads are per sub-account, while
 * deletes act across every account.
 */
package com.cv.media.core.dao.access;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cv.media.core.dao.entity.FavoriteItem;

import java.util.List;

@Dao
public interface FavoriteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FavoriteItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FavoriteItem> items);

    /** Newest first. */
    @Query("SELECT * FROM favorite WHERE subAccountId = :subAccountId ORDER BY addTime DESC LIMIT :limit")
    List<FavoriteItem> getFavorites(long subAccountId, int limit);

    /**
     * The LiveData emits again each time the favorite table changes.
     */
    @Query("SELECT * FROM favorite WHERE metaId = :metaId")
    LiveData<List<FavoriteItem>> observeByMetaId(long metaId);

    @Query("DELETE FROM favorite WHERE metaId = :metaId")
    void deleteByMetaId(long metaId);

    @Query("DELETE FROM favorite")
    void deleteAll();
}
