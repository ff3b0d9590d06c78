package com.cv.media.c.dao.notice;

/** An ad notice: the notice shown in an ad row. */
public class AdNotice {
    private NoticeData notice;

    public NoticeData getNotice() { return notice; }
}
