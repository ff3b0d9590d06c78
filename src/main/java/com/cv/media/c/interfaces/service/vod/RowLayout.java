package com.cv.media.c.interfaces.service.vod;

/** Layout of a content row. */
public enum RowLayout {
    Trailer, Vertical_Video, Portrait_Video
}
