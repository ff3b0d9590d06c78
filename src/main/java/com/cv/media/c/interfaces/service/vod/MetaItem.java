/*
 * Plain holder for one meta list entry, filled through its setters and read through its public
 * fields; its fields follow Meta's getters of the same names.
 */
package com.cv.media.c.interfaces.service.vod;

/** One title of a meta list page. */
public class MetaItem {
    /** Same names as ContentKind. */
    public enum Kind {
        /**
         * Only the first three ContentKind names exist here, so converting by name throws
         * IllegalArgumentException for SEASON, EPISODE or SEARCH_LIST.
         */
        MOVIE, SERIES, PLAYLIST
    }

    public long id;
    public long id2;
    public Kind kind;
    public String title;
    public String backdrop;
    public String poster;
    public double rating;
    public int linked;
    public String releaseDate;
    public String lastAirDate;
    public String previewTrailer;
    public int runtime;
    /**
     * Stays 0 until set, like every unset numeric field here.
     */
    public long lastConnectedTime;

    public void setId(long id) { this.id = id; }
    public void setId2(long id2) { this.id2 = id2; }
    public void setKind(Kind kind) { this.kind = kind; }
    public void setTitle(String title) { this.title = title; }
    public void setBackdrop(String backdrop) { this.backdrop = backdrop; }
    public void setPoster(String poster) { this.poster = poster; }
    public void setRating(double rating) { this.rating = rating; }
    public void setLinked(int linked) { this.linked = linked; }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }
    public void setLastAirDate(String lastAirDate) { this.lastAirDate = lastAirDate; }
    public void setPreviewTrailer(String previewTrailer) { this.previewTrailer = previewTrailer; }
    public void setRuntime(int runtime) { this.runtime = runtime; }
    public void setLastConnectedTime(long lastConnectedTime) { this.lastConnectedTime = lastConnectedTime; }
}
