/*
 * Holder of a preview trailer whose five fields are all Strings, videoId included, unlike
 * PlayInfo's long videoId; each is set through a setter and has no getter here.
 */
package com.cv.media.c.server.model;

/** The trailer a preview plays. */
public class TrailerInfo {
    private String videoId;
    private String videoFormat;
    private String videoSource;
    private String videoKey;
    private String videoKind;

    public void setVideoId(String videoId) { this.videoId = videoId; }
    public void setVideoFormat(String videoFormat) { this.videoFormat = videoFormat; }
    public void setVideoSource(String videoSource) { this.videoSource = videoSource; }
    public void setVideoKey(String videoKey) { this.videoKey = videoKey; }
    public void setVideoKind(String videoKind) { this.videoKind = videoKind; }
}
