/*
 * Holds the server's account record as plain fields with read-only accessors, and derives two
 * statuses from it: expiry, judged against the server clock, and the tips status, passed through
 * as stored.
 */
package com.cv.media.c.account.model;

import com.cv.media.lib.common_utils.time.ServerClock;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** The account as the account server describes it. */
public class AccountInfo {
    private long uid;
    private long accountId;
    private int accountType;
    private int userStatus;
    private String realAccountName;
    private String subscribeEmail;
    /**
     * Epoch milliseconds, since it is both wrapped in a Date and compared with the clock's current
     * milliseconds.
     */
    private long serviceExpiredTime;
    private boolean showRenewIcon;
    private boolean showRechargeBtn;
    private boolean showBindDialog;
    private int tipsStatus;
    private long showBindingId;
    private int deviceLimit;
    private int bindActiveDays;
    private Map<String, String> plan;
    private List<String> loginMethods;
    private List<BizInfo> bizs;
    private List<SubAccount> subAccounts;

    public long getUid() { return uid; }
    public long getAccountId() { return accountId; }
    public int getAccountType() { return accountType; }
    public int getUserStatus() { return userStatus; }
    public String getRealAccountName() { return realAccountName; }
    public String getSubscribeEmail() { return subscribeEmail; }
    /**
     * Builds a fresh Date on each call; an unset value of 0 gives the epoch date, not null.
     */
    public Date getServiceExpiredDate() { return new Date(serviceExpiredTime); }
    public boolean canShowRenewIcon() { return showRenewIcon; }
    public boolean canShowRechargeBtn() { return showRechargeBtn; }
    public boolean canShowBindDialog() { return showBindDialog; }
    public long showBindingId() { return showBindingId; }
    public int getDeviceLimit() { return deviceLimit; }
    public int getBindActiveDays() { return bindActiveDays; }
    /**
     * This and the following collection getters return the stored reference itself, so the result
     * is null when the field was never set.
     */
    public Map<String, String> getPlan() { return plan; }
    public List<String> getLoginMethods() { return loginMethods; }
    public List<BizInfo> getBizs() { return bizs; }
    public List<SubAccount> getSubAccounts() { return subAccounts; }

    /** 1 once the service has expired by the server clock, else 0. */
    public int checkAccountExpireStatus() {
        // The comparison is strict: with an expiry of 1000 and a server time of 1000 the result is
        // 0, and it becomes 1 only from 1001 on.
        return serviceExpiredTime < ServerClock.getInstance().currentTimeMillis() ? 1 : 0;
    }

    /** The server's tips status; 0 hides the tips. */
    public int checkTipsDisplayStatus() {
        return tipsStatus;
    }
}
