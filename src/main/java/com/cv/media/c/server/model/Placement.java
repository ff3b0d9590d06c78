package com.cv.media.c.server.model;

/** Where a tag sits on a card: top, middle or bottom, then left, middle or right. */
public enum Placement {
    TL, TM, TR, ML, MM, MR, BM
}
