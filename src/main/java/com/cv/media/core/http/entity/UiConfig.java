/*
 * Read-only holder of one tab's settings from the backend. With no setters or constructors, its
 * fields are filled only by reflection, such as a JSON parser; absent values stay null or 0.
 */
package com.cv.media.core.http.entity;

/** The backend's configuration of one home tab. */
public class UiConfig {
    private String title;
    private String uiKey;
    private String uiVal;
    private int uiOnlyInAdmin;
    private String backgroundImage;
    private int updateInterval;
    private String logo;
    private String logo2;

    public String getTitle() { return title; }
    public String getUiKey() { return uiKey; }
    public String getUiVal() { return uiVal; }
    public int getUiOnlyInAdmin() { return uiOnlyInAdmin; }
    public String getBackgroundImage() { return backgroundImage; }
    public int getUpdateInterval() { return updateInterval; }
    public String getLogo() { return logo; }
    public String getLogo2() { return logo2; }
}
