package com.cv.media.c.interfaces.service.vod;

import java.util.List;

/** A row of content: an id, its layout and title, and its items, with the full count in total. */
public class ContentRow {
    public long id;
    public RowLayout layout;
    public String title;
    public List<ContentItem> items;
    public int total;
    public int style;
    public int columns;
    public boolean canFilter;
    public String checksum;
    public String logo;
    public String logo2;
    public boolean history;
    public State state = new State();
    public boolean personal;
    public boolean isBlock;
    public boolean fromProfile;
    public Object paging;
    public ItemsState itemsState = new ItemsState();

    /** Whether the row can be used; the backend disables a row with status 99. */
    public static class State {
        public boolean enabled = true;
    }

    /** Whether an empty items list means the row has no items (not that none were sent). */
    public static class ItemsState {
        public boolean itemsEmptyIsReal;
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
    public long getListId() { return id; }
    public RowLayout getLayout() { return layout; }
    public List<ContentItem> getItems() { return items; }
    public String getCheckSum() { return checksum; }
    public void setCheckSum(String checksum) { this.checksum = checksum; }
    public void setId(long id) { this.id = id; }
    public void setLayout(RowLayout layout) { this.layout = layout; }
    public void setTitle(String title) { this.title = title; }
    public void setCanFilter(boolean canFilter) { this.canFilter = canFilter; }
    public void setChecksum(String checksum) { this.checksum = checksum; }
    public void setLogo(String logo) { this.logo = logo; }
    public void setLogo2(String logo2) { this.logo2 = logo2; }
    public void setHistory(boolean history) { this.history = history; }
}
