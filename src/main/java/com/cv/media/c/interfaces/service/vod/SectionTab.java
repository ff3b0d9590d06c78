package com.cv.media.c.interfaces.service.vod;

/** A home tab: its id, title and page layout. */
public class SectionTab {
    public String id;
    public String title;
    public SectionLayout layout;

    public void setId(String id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setLayout(SectionLayout layout) { this.layout = layout; }
}
