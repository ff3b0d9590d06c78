/*
 * Holds login input: account, password, bType and an md5Password flag. Only the password can be
 * replaced after creation, through setPassword.
 */
package com.cv.media.c.account.model;

public class LoginRequest {
    private String account;
    private String password;
    private String bType;
    private boolean md5Password;

    public String getAccount() { return account; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getbType() { return bType; }
    public boolean isMD5Password() { return md5Password; }
}
