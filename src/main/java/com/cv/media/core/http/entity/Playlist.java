package com.cv.media.core.http.entity;

/** A playlist's head: its id, title, checksum and whether it can be filtered (1). */
public class Playlist {
    private long metaId;
    private String title;
    private String checksum;
    private int canFilter;

    public long getMetaId() { return metaId; }
    public String getTitle() { return title; }
    public String getChecksum() { return checksum; }
    public int getCanFilter() { return canFilter; }
}
