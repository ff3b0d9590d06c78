package com.cv.media.c.server.model;

/** A subtitle level ("A+", "B") and how well it matches: 2 all, 1 partly. */
public class LevelEntry {
    private String level;
    private int status;

    public String getLevel() { return level; }
    public int getStatus() { return status; }
}
