package com.cv.media.c.server.model;

/** What is to be played: the video and, for a series, its season and episode. */
public class PlayInfo {
    private long videoId;
    private String videoType;
    private String title;
    private String posterUrl;
    private long episodeId;
    private long seasonId;
    private int season;
    private int episode;

    public long getVideoId() { return videoId; }
    public void setVideoId(long videoId) { this.videoId = videoId; }
    public void setVideoType(String videoType) { this.videoType = videoType; }
    public void setTitle(String title) { this.title = title; }
    public void setPosterUrl(String posterUrl) { this.posterUrl = posterUrl; }
    public long getEpisodeId() { return episodeId; }
    public void setEpisodeId(long episodeId) { this.episodeId = episodeId; }
    public void setSeasonId(long seasonId) { this.seasonId = seasonId; }
    public int getSeason() { return season; }
    public void setSeason(int season) { this.season = season; }
    public int getEpisode() { return episode; }
    public void setEpisode(int episode) { this.episode = episode; }
}
