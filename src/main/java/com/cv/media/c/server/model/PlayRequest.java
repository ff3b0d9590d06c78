package com.cv.media.c.server.model;

/** What a play-info request asks the media backend for. */
public class PlayRequest {
}
