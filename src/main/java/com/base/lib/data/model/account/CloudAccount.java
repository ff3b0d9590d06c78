package com.base.lib.data.model.account;

/** A net-disk account of the user, as the vendor's net-disk server lists it. */
public class CloudAccount {
    private String name;

    public String getName() { return name; }
}
