package com.cv.media.tracking;

/** One open page as ActivityPageTracker.getActivityInfos lists it. */
public class PageInfo {
    public String name;
    public int index;
    public String id;
    public String subId;
    public String tag;
    public String from;
}
