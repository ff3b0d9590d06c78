package com.cv.media.c.server.model;

/** A text tag or a command tag. */
public enum TagType {
    TAG_TXT, TAG_CMD
}
