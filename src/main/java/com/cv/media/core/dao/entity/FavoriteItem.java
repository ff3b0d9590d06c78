/*
 * Room row of the favorite table: Room maps each private field to a column through its public
 * getter and setter, and the three id fields form the composite key. Unset fields keep Java
 * defaults, 0 for numbers and null for strings.
 */
package com.cv.media.core.dao.entity;

import androidx.room.Entity;

/** A favourite title of one account and sub-account. */
@Entity(tableName = "favorite", primaryKeys = {"accountId", "subAccountId", "metaId"})
public class FavoriteItem {
    // With subAccountId and metaId it makes the key, so a REPLACE insert of the same title for the
    // same profile overwrites the old row.
    private long accountId;
    private long subAccountId;
    private long metaId;
    private String title;
    private String poster;
    private String backdrop;
    private int linked;
    private String videoType;
    private double rating;
    // Sort key of FavoriteDao.getFavorites: higher values come first, and the LIMIT keeps the
    // highest ones.
    private long addTime;

    public long getAccountId() { return accountId; }
    public void setAccountId(long accountId) { this.accountId = accountId; }
    public long getSubAccountId() { return subAccountId; }
    public void setSubAccountId(long subAccountId) { this.subAccountId = subAccountId; }
    public long getMetaId() { return metaId; }
    public void setMetaId(long metaId) { this.metaId = metaId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPoster() { return poster; }
    public void setPoster(String poster) { this.poster = poster; }
    public String getBackdrop() { return backdrop; }
    public void setBackdrop(String backdrop) { this.backdrop = backdrop; }
    public int getLinked() { return linked; }
    public void setLinked(int linked) { this.linked = linked; }
    public String getVideoType() { return videoType; }
    public void setVideoType(String videoType) { this.videoType = videoType; }
    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }
    public long getAddTime() { return addTime; }
    public void setAddTime(long addTime) { this.addTime = addTime; }
}
