package com.cv.media.c.account.flavor;

/** The configuration of a flavor. */
public interface FlavorConfig {
}
