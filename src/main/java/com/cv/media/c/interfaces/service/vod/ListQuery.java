package com.cv.media.c.interfaces.service.vod;

/** Sort and filter of a row list request. */
public class ListQuery {
}
