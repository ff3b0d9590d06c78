/*
 * Mutable holder for one playback's exit metrics: identity strings, how playback started and
 * ended, audio and resolution tags, and two durations. Each field stays null or 0 until its setter
 * runs. title and videoType have setters here but no getters. This class converts nothing, so the
 * durations keep whatever unit their setters were given.
 */
package com.cv.media.m.player.report;

/** What the exit metrics tell of one playback. */
public class PlaybackMetrics {
    /**
     * Every tag is a free string; no value is checked or restricted to a set.
     */
    private String contentId, title, videoType, playSource, playScene, playStatus, audioTag, resolutionTag;
    private long playDuration, stayDuration;

    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public void setTitle(String title) { this.title = title; }
    public void setVideoType(String videoType) { this.videoType = videoType; }
    public String getPlaySource() { return playSource; }
    public void setPlaySource(String playSource) { this.playSource = playSource; }
    public String getPlayScene() { return playScene; }
    public void setPlayScene(String playScene) { this.playScene = playScene; }
    public long getPlayDuration() { return playDuration; }
    public void setPlayDuration(long playDuration) { this.playDuration = playDuration; }
    public String getPlayStatus() { return playStatus; }
    public void setPlayStatus(String playStatus) { this.playStatus = playStatus; }
    public long getStayDuration() { return stayDuration; }
    public void setStayDuration(long stayDuration) { this.stayDuration = stayDuration; }
    public String getAudioTag() { return audioTag; }
    public void setAudioTag(String audioTag) { this.audioTag = audioTag; }
    public String getResolutionTag() { return resolutionTag; }
    public void setResolutionTag(String resolutionTag) { this.resolutionTag = resolutionTag; }
}
