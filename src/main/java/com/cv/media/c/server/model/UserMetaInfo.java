/*
 * Profile state of one title kept in boxed types, so each field can be null for unknown; unboxing
 * a null into boolean or int throws NullPointerException, so readers must check first. Only
 * setters exist here.
 */
package com.cv.media.c.server.model;

/** What the profile holds on one title: favourite, history and where playback stands. */
public class UserMetaInfo {
    private Boolean hasFavored;
    private Boolean hasHistoryed;
    private Integer collectionTime;
    private Integer seasonNo;
    private Integer episodeNo;

    public void setHasFavored(Boolean hasFavored) { this.hasFavored = hasFavored; }
    public void setHasHistoryed(Boolean hasHistoryed) { this.hasHistoryed = hasHistoryed; }
    public void setCollectionTime(Integer collectionTime) { this.collectionTime = collectionTime; }
    public void setSeasonNo(Integer seasonNo) { this.seasonNo = seasonNo; }
    public void setEpisodeNo(Integer episodeNo) { this.episodeNo = episodeNo; }
}
