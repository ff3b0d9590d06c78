package com.cv.media.c.interfaces.service.vod;

import java.util.List;

/** The rows of one home tab. */
public class VodItemList {
    public long id;
    public List items;

    public VodItemList() {
    }

    public VodItemList(long id, List items) {
        this.id = id;
        this.items = items;
    }

    /** The rows (ContentRow) of the list. */
    public List<ContentRow> getRows() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
