package com.cv.media.c.dao.hotkey.entity;

/** A hot search key of the media backend. */
public class HotKeyEntry {
}
