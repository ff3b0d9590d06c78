/*
 * Mutable holder for one home tab, filled through setters and read from its public fields, which
 * have no getters; unlike ContentRow, its id is a String.
 */
package com.cv.media.c.interfaces.service.vod;

/** A home tab: its id, title and page layout. */
public class SectionTab {
    public String id;
    public String title;
    /**
     * One of the three SectionLayout page forms; stays null until setLayout runs.
     */
    public SectionLayout layout;
    public String uiVal;
    public boolean onlyInAdmin;
    public String background;
    public int updateInterval;
    public String logo;
    public String logo2;

    public void setId(String id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setLayout(SectionLayout layout) { this.layout = layout; }
    public void setUiVal(String uiVal) { this.uiVal = uiVal; }
    public void setOnlyInAdmin(boolean onlyInAdmin) { this.onlyInAdmin = onlyInAdmin; }
    public void setBackground(String background) { this.background = background; }
    public void setUpdateInterval(int updateInterval) { this.updateInterval = updateInterval; }
    public void setLogo(String logo) { this.logo = logo; }
    public void setLogo2(String logo2) { this.logo2 = logo2; }
}
