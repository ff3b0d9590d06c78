package com.cv.media.c.server.model;

/** One value of a filter group: the name shown and the value searched. */
public class ServerFilterItem {
    private String name;
    private String value;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }
}
