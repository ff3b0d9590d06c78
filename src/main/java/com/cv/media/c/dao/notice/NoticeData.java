package com.cv.media.c.dao.notice;

/** One notice as the notices service sends it; link type 4 opens its url. */
public class NoticeData {
    private long noticeId;
    private int linkType;
    private String url;
    private String image;
    private String message;

    public long getNoticeId() { return noticeId; }
    public int getLinkType() { return linkType; }
    public String getUrl() { return url; }
    public String getImage() { return image; }
    public String getMessage() { return message; }
}
