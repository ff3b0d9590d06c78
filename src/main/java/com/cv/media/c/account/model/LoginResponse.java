/*
 * Holds a login answer's fields, read through getters only: the token, st, two long times
 * (serverTimeMS and expireMS) and the account info.
 */
package com.cv.media.c.account.model;

/** The account server's answer to a login. */
public class LoginResponse {
    private String token;
    private String st;
    private long serverTimeMS;
    private long expireMS;
    private AccountInfo userInfo;

    public String getToken() { return token; }
    public String getSt() { return st; }
    public long getServerTimeMS() { return serverTimeMS; }
    public long getExpireMS() { return expireMS; }
    public AccountInfo getUserInfo() { return userInfo; }
}
