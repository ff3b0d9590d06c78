package com.cv.media.m.meta.logic.ui.list.layout;

/** Layout keys of the list screens: the backend's tab layouts and the movie home list. */
public enum UiLayoutKey {
    masonry_layout, traditional_layout, MOVIE_HOME
}
