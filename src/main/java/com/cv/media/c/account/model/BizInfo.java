/*
 * Holds a business type number, read through its getter.
 */
package com.cv.media.c.account.model;

public class BizInfo {
    private int bizType;

    public int getBizType() {
        return bizType;
    }
}
