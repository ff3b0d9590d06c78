package com.cv.media.c.interfaces.service.vod;

/** Which items of a playlist a page request asks for: all of them, or only the connected (linked) ones. */
public enum ContentScope {
    All, Connected
}
