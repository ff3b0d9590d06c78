/*
 * Abstract holder for the device id, user id, app type and app version carried by request
 * parameter objects, exposed through plain getters and setters for subclasses to inherit.
 */
package com.cv.media.subtitle.model;

public abstract class CommonRequestParams {

    private String did;
    private String uid;
    private String appType;
    private String appVer;
    public String getDid() {
        return did;
    }

    public String getUid() {
        return uid;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getAppVer() {
        return "3.1.1";
    }


    public void setDid(String did) {
        this.did = did;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
