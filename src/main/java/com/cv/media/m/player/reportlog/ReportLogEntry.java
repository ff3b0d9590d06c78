/*
 * Bean that a problem report is filled into through its eleven setters. This class has no getters,
 * and a field left unset stays null, 0 or false.
 */
package com.cv.media.m.player.reportlog;

/** What a problem report tells of the playback: the title, the source and where playback stood. */
public class ReportLogEntry {
    private String ttid, acct, acctAlias, resId, resName;
    /**
     * cid, episode and season are numbers, while ttid and resId are strings. No check ties the
     * position to the duration.
     */
    private long cid, episode, season, currentPosition, duration;
    private boolean multiSource;

    public void setTtid(String ttid) { this.ttid = ttid; }
    public void setAcct(String acct) { this.acct = acct; }
    public void setAcctAlias(String acctAlias) { this.acctAlias = acctAlias; }
    public void setCid(long cid) { this.cid = cid; }
    public void setEpisode(long episode) { this.episode = episode; }
    public void setSeason(long season) { this.season = season; }
    public void setResId(String resId) { this.resId = resId; }
    public void setResName(String resName) { this.resName = resName; }
    public void setCurrentPosition(long currentPosition) { this.currentPosition = currentPosition; }
    public void setMultiSource(boolean multiSource) { this.multiSource = multiSource; }
    public void setDuration(long duration) { this.duration = duration; }
}
