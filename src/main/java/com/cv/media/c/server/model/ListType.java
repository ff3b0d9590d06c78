package com.cv.media.c.server.model;

/** Kind of a home row. */
public enum ListType {
    ADVERTISEMENT_LIST
}
