/*
 * Room row of the history table, one per account, sub-account and title under its composite key.
 * Each private field becomes a column through its public getter and setter, so a new field needs
 * both or Room cannot map it. HistoryDao selects and deletes rows by watchStatus, orders them by
 * playedTime and looks one up by sub-account and meta id; numeric fields never set stay 0.
 */
package com.cv.media.core.dao.entity;

import androidx.room.Entity;

/** The watch history of one title for one account and sub-account; watchStatus is its history type. */
@Entity(tableName = "history", primaryKeys = {"accountId", "subAccountId", "metaId"})
public class HistoryItem {
    // First part of the key; together with subAccountId and metaId it lets a REPLACE insert
    // overwrite the title's earlier entry for that profile instead of adding a second one.
    private long accountId;
    private long subAccountId;
    private long metaId;
    private String title;
    private String poster;
    private String backdrop;
    private int linked;
    private String videoType;
    // Stored as long like the ids; 0 when never set.
    private long seasonNo;
    private long episodeNo;
    private int collectionTime;
    private int duration;
    private int played;
    private String resId;
    private long cid;
    private double rating;
    // Sort key of HistoryDao.getHistory: the highest value is listed first.
    private long playedTime;
    private String resolution;
    private String audioLanguage;
    // Matched against the type argument of HistoryDao.getHistory and deleteByType; a row saved
    // without setting it has status 0 and shows only under type 0.
    private int watchStatus;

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
    public long getSeasonNo() { return seasonNo; }
    public void setSeasonNo(long seasonNo) { this.seasonNo = seasonNo; }
    public long getEpisodeNo() { return episodeNo; }
    public void setEpisodeNo(long episodeNo) { this.episodeNo = episodeNo; }
    public int getCollectionTime() { return collectionTime; }
    public void setCollectionTime(int collectionTime) { this.collectionTime = collectionTime; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getPlayed() { return played; }
    public void setPlayed(int played) { this.played = played; }
    public String getResId() { return resId; }
    public void setResId(String resId) { this.resId = resId; }
    public long getCid() { return cid; }
    public void setCid(long cid) { this.cid = cid; }
    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }
    public long getPlayedTime() { return playedTime; }
    public void setPlayedTime(long playedTime) { this.playedTime = playedTime; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public String getAudioLanguage() { return audioLanguage; }
    public void setAudioLanguage(String audioLanguage) { this.audioLanguage = audioLanguage; }
    public int getWatchStatus() { return watchStatus; }
    public void setWatchStatus(int watchStatus) { this.watchStatus = watchStatus; }
}
