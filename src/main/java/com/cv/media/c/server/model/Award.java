package com.cv.media.c.server.model;

/** An award of a person: the year, the event, the category and who gave it. */
public class Award {
    private int year;
    private String event;
    private String category;
    private String organized;

    public int getYear() { return year; }
    public String getEvent() { return event; }
    public String getCategory() { return category; }
    public String getOrganized() { return organized; }
}
