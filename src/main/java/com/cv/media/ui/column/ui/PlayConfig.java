package com.cv.media.ui.column.ui;

/** How the banner plays its trailers. */
public class PlayConfig {
    /** Whether a trailer starts by itself once its item is shown. */
    public boolean autoPlay;
}
