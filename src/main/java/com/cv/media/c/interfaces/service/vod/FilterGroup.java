package com.cv.media.c.interfaces.service.vod;

/** A filter group; its search template holds "$" where the picked value goes. */
public class FilterGroup {
    private String filterTypeSearch;

    public String getFilterTypeSearch() { return filterTypeSearch; }
}
