/*
 * An immutable account status: expired and locked flags plus a message, all fixed at construction.
 */
package com.cv.media.c.account.model;

public class AccountStatus {
    private final boolean expired;
    private final boolean locked;
    private final String message;

    public AccountStatus(boolean expired, boolean locked, String message) {
        this.expired = expired;
        this.locked = locked;
        this.message = message;
    }
}
