package com.cv.media.c.interfaces.service.vod;

/** How the subtitles of a title match, at level A+ or B. */
public enum SubtitleLevel {
    AllMatch_A, PartMatch_A, AllMatch_B, PartMatch_B
}
