package com.cv.media.c.interfaces.service.vod;

/** Page layout of a home tab. */
public enum SectionLayout {
    LAYOUT_WATERFALL, LAYOUT_LEFT_LIST_RIGHT_GRID, LAYOUT_MY_LIST
}
