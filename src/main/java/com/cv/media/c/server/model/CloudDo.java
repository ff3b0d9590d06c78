package com.cv.media.c.server.model;

/** One cloud source of a title: the site, the account holding it and the resource there. */
public class CloudDo {
    private final String site, acct, acctAlias, resId, resName;
    private final long cid;

    public CloudDo(String site, String acct, String acctAlias, long cid, String resId, String resName) {
        this.site = site;
        this.acct = acct;
        this.acctAlias = acctAlias;
        this.cid = cid;
        this.resId = resId;
        this.resName = resName;
    }

    public String getSite() { return site; }
    public String getAcct() { return acct; }
    public String getAcctAlias() { return acctAlias; }
    public long getCid() { return cid; }
    public String getResId() { return resId; }
    public String getResName() { return resName; }
}
