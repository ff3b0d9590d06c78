/*
 * Room DAO for the history table. Inserts with REPLACE overwrite a row sharing the account,
 * sub-account and meta id key; update matches rows by that same key and changes nothing when no
 * row has it.
 */
package com.cv.media.core.dao.access;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.cv.media.core.dao.entity.HistoryItem;

import java.util.List;

/** A history type is the rows' watch status. */
@Dao
public interface HistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(HistoryItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<HistoryItem> items);

    @Update
    void update(HistoryItem item);

    /**
     * The only query here that also filters by account.
     */
    @Query("SELECT COUNT(*) FROM history WHERE accountId = :accountId AND subAccountId = :subAccountId")
    int countHistory(long accountId, long subAccountId);

    /** Last played first. */
    @Query("SELECT * FROM history WHERE subAccountId = :subAccountId AND watchStatus = :type ORDER BY playedTime DESC")
    List<HistoryItem> getHistory(long subAccountId, int type);

    /**
     * Gives null when the sub-account has no row for the title.
     */
    @Query("SELECT * FROM history WHERE subAccountId = :subAccountId AND metaId = :metaId")
    HistoryItem getHistoryItem(long subAccountId, long metaId);

    /**
     * Clears one status for every account and sub-account at once.
     */
    @Query("DELETE FROM history WHERE watchStatus = :type")
    void deleteByType(int type);

    @Query("DELETE FROM history WHERE metaId = :metaId")
    void deleteByMetaId(long metaId);
}
