/*
 * Holds one playback target, filled through setters and read back through getters; unset numbers
 * read as 0 and unset flags as false, so a movie keeps season and episode at 0. The series
 * position is stored twice: seasonId and episodeId as long ids, season and episode as int numbers.
 */
package com.cv.media.c.server.model;

/** What is to be played: the video and, for a series, its season and episode. */
public class PlayInfo {
    /**
     * videoId is a long here, while TrailerInfo keeps its videoId as a String.
     */
    private long videoId;
    private String videoType;
    private String title;
    private String posterUrl;
    private long episodeId;
    private long seasonId;
    private int season;
    private int episode;
    private double rating;
    private long resumeTime;
    /**
     * ttid, audioLanguage and resolution share one declaration and start as null.
     */
    private String ttid, audioLanguage, resolution;
    /**
     * Has a getter but no setter, so it changes only through reflection and otherwise stays false.
     */
    private boolean trailer;

    public long getVideoId() { return videoId; }
    public void setVideoId(long videoId) { this.videoId = videoId; }
    public String getVideoType() { return videoType; }
    public void setVideoType(String videoType) { this.videoType = videoType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPosterUrl() { return posterUrl; }
    public void setPosterUrl(String posterUrl) { this.posterUrl = posterUrl; }
    public long getEpisodeId() { return episodeId; }
    public void setEpisodeId(long episodeId) { this.episodeId = episodeId; }
    public long getSeasonId() { return seasonId; }
    public void setSeasonId(long seasonId) { this.seasonId = seasonId; }
    public int getSeason() { return season; }
    public void setSeason(int season) { this.season = season; }
    public int getEpisode() { return episode; }
    public void setEpisode(int episode) { this.episode = episode; }
    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }
    /** Where playback starts, in ms (LocalPlayback sets the stored position of the same episode). */
    public long getResumeTime() { return resumeTime; }
    public void setResumeTime(long resumeTime) { this.resumeTime = resumeTime; }
    /** The title's id in the reports and metrics. */
    public String getTtid() { return ttid; }
    public void setTtid(String ttid) { this.ttid = ttid; }
    public boolean isTrailer() { return trailer; }
    public String getAudioLanguage() { return audioLanguage; }
    public void setAudioLanguage(String audioLanguage) { this.audioLanguage = audioLanguage; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
}
