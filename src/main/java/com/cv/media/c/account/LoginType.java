package com.cv.media.c.account;

/** How the account logged in; stored by ordinal. */
public enum LoginType {
    ACCOUNT_LOGIN, CARD_LOGIN, DID_LOGIN, DEVICE_LOGIN
}
