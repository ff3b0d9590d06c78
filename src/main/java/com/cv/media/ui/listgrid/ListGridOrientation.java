package com.cv.media.ui.listgrid;

/** The shape of the grid's cards. */
public enum ListGridOrientation {
    PORTRAIT, LANDSCAPE
}
