package com.cv.media.c.account.model;

/** A profile of the account; the master one is the account's own. */
public class SubAccount {
    private Long subAccountId;
    private String subAccountName;
    private boolean master;

    public Long getSubAccountId() { return subAccountId; }
    public String getSubAccountName() { return subAccountName; }
    public boolean isMaster() { return master; }
}
