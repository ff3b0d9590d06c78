package com.cv.media.c.server.model;

import java.util.List;

/** The subtitle levels of one title (its vmsId). */
public class SubtitleSetting {
    private long vmsId;
    private List<LevelEntry> levelList;

    public long getVmsId() { return vmsId; }
    public List<LevelEntry> getLevelList() { return levelList; }
}
