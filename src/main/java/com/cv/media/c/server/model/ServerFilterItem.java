package com.cv.media.c.server.model;

/** The value picked in one filter group. */
public class ServerFilterItem {
    private String value;

    public String getValue() { return value; }
}
