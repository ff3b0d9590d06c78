package com.cv.media.subtitle.model;

/** The subtitle shown with a playback, as a report carries it. */
public class SubtitleModel {
    private final String name;

    public SubtitleModel(String name) {
        this.name = name;
    }
}
