/*
 * Enumerates three flavor types, in ordinal order KID, MFC, HOT.
 */
package com.cv.media.c.account.flavor;

public enum FlavorType {
    KID, MFC, HOT
}
