/*
 * Layout names a ContentRow carries in its layout field; Meta holds the layout as a plain string
 * instead.
 */
package com.cv.media.c.interfaces.service.vod;

/** Layout of a content row. */
public enum RowLayout {
    Trailer, Vertical_Video, Portrait_Video, Landscape_VideoSet, Horizontal_Video, PlayList, Vertical_Celebs,
    Kids_Horizontal, Kids_Vertical, Kids_Trailer, Character, Progress, AD, AD_Big
}
