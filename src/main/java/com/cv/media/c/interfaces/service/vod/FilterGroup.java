package com.cv.media.c.interfaces.service.vod;

import com.cv.media.c.server.model.ServerFilterItem;

import java.util.List;

/** A filter group: its name, its values and its search template, which holds "$" where the picked value goes. */
public class FilterGroup {
    private String filterTypeName;
    private String filterTypeSearch;
    private List<ServerFilterItem> filterDatas;

    public String getFilterTypeName() { return filterTypeName; }

    public String getFilterTypeSearch() { return filterTypeSearch; }

    public List<ServerFilterItem> getFilterDatas() { return filterDatas; }
}
