package com.cv.media.c.interfaces.service.vod;

import java.util.List;

/** A row of content: an id, its layout and title, and its items, with the full count in total. */
public class ContentRow {
    public long id;
    public RowLayout layout;
    public String title;
    public List items;
    public int total;
    public int style;
    public int columns;
    public boolean canFilter;
    public String checksum;
    public String logo;
    public String logo2;
    public boolean history;
    public State state = new State();

    /** Whether the row can be used; the backend disables a row with status 99. */
    public static class State {
        public boolean enabled = true;
    }

    public ContentRow() {
    }

    public ContentRow(long id, RowLayout layout, String title) {
        this.id = id;
        this.layout = layout;
        this.title = title;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public void setLayout(RowLayout layout) { this.layout = layout; }
    public void setTitle(String title) { this.title = title; }
    public void setCanFilter(boolean canFilter) { this.canFilter = canFilter; }
    public void setChecksum(String checksum) { this.checksum = checksum; }
    public void setLogo(String logo) { this.logo = logo; }
    public void setLogo2(String logo2) { this.logo2 = logo2; }
    public void setHistory(boolean history) { this.history = history; }
}
