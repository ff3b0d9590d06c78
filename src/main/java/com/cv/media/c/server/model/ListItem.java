package com.cv.media.c.server.model;

/** An entry of the media backend's subtitle list. */
public class ListItem {
}
