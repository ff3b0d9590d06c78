package com.cv.media.c.dao.hotkey.entity;

/** A hot search key of the media backend: a keyword to search (type 0) or an address to open. */
public class HotKeyEntry {
    private int type;
    private String keyword;
    private String url;

    public int getType() { return type; }
    public String getKeyword() { return keyword; }
    public String getUrl() { return url; }
}
