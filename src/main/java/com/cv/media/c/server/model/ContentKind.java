package com.cv.media.c.server.model;

/** Kind of a content item. */
public enum ContentKind {
    MOVIE, SERIES, PLAYLIST, SEASON, EPISODE, SEARCH_LIST
}
