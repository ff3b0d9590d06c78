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
}
