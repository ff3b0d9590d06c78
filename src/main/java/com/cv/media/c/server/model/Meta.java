package com.cv.media.c.server.model;

import java.util.List;
import java.util.Map;

/** A title, playlist or row as the media backend describes it. */
public class Meta {
    private long metaId;
    private long metaId2;
    private ContentKind metaType;
    private String title;
    private String poster;
    private String backdrop;
    private String backgroundImage;
    private String displayType;
    private String plot;
    private double rating;
    private int linked;
    private int runtime;
    private String releaseDate;
    private String lastAirDate;
    private String previewTrailer;
    private long lastConnectedTime;
    private String layout;
    private String logo;
    private String logo2;
    private String checksum;
    private ListType listType;
    private Map<String, Certificate> certificates;
    private List<String> audioLanguageList;
    private List<String> subtitleList;
    private List<MetaTag> tags;
    private List<Trailer> trailerList;
    private List<Genre> genres;
    private Map<String, String> extra;

    /** A trailer: its key at its source. */
    public static class Trailer {
        private String key;
        private String source;

        public String getKey() { return key; }
        public String getSource() { return source; }
    }

    public static class Genre {
        private String name;

        public String getName() { return name; }
    }

    public long getMetaId() { return metaId; }
    public void setMetaId(long metaId) { this.metaId = metaId; }
    public long getMetaId2() { return metaId2; }
    public ContentKind getMetaType() { return metaType; }
    public void setMetaType(ContentKind metaType) { this.metaType = metaType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPoster() { return poster; }
    public String getBackdrop() { return backdrop; }
    public void setBackdrop(String backdrop) { this.backdrop = backdrop; }
    public String getBackgroundImage() { return backgroundImage; }
    public void setBackgroundImage(String backgroundImage) { this.backgroundImage = backgroundImage; }
    public void setDisplayType(String displayType) { this.displayType = displayType; }
    public String getPlot() { return plot; }
    public double getRating() { return rating; }
    public int getLinked() { return linked; }
    public int getRuntime() { return runtime; }
    public String getReleaseDate() { return releaseDate; }
    public String getLastAirDate() { return lastAirDate; }
    public String getPreviewTrailer() { return previewTrailer; }
    public long getLastConnectedTime() { return lastConnectedTime; }
    public String getLayout() { return layout; }
    public String getLogo() { return logo; }
    public String getLogo2() { return logo2; }
    public String getChecksum() { return checksum; }
    public ListType getListType() { return listType; }
    public Map<String, Certificate> getCertificates() { return certificates; }
    public List<String> getAudioLanguageList() { return audioLanguageList; }
    public List<String> getSubtitleList() { return subtitleList; }
    public List<MetaTag> getTags() { return tags; }
    public List<Trailer> getTrailerList() { return trailerList; }
    public List<Genre> getGenres() { return genres; }
    public Map<String, String> getExtra() { return extra; }
    public void setExtra(Map<String, String> extra) { this.extra = extra; }
}
