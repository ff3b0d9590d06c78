package com.cv.media.c.account.model;

/** Account server data; no field of it is read here. */
public class AreaInfo {
}
