/*
 * A mutable card record shared by the rows. It has public fields for art, text, trailer, progress
 * and detail state, and setters for part of them. It also has two nested holders, Detail (reached
 * through detail()) and Offline, which are created with the item and never replaced, so callers
 * change their fields in place.
 */
package com.cv.media.c.interfaces.service.vod;

import com.cv.media.c.server.model.ContentKind;

import java.util.List;
import java.util.Map;

/** One card of a row. key is the poster key the card was registered under. */
public class ContentItem {
    public long id;
    public String name;
    public String poster;
    public String image;
    public String category;
    public ContentKind type;
    public String plot;
    /**
     * These are raw List types with no fixed element type, so readers must cast the elements.
     */
    public List genres;
    public List years;
    public String key;
    public long id2;
    public List<String> certificates;
    public String backdrop;
    public boolean linked;
    public String rating;
    public List<String> audioLanguages;
    public List<String> subtitles;
    public Map<String, String> extra;
    public String trailerKey;
    public String trailerSource;
    /**
     * This field is private and final, so it is reached only through detail(), and the same Detail
     * object lives as long as the item.
     */
    private final Detail detail = new Detail();
    public String title;
    public String link;
    public String score;
    public String wideImage;
    public String summary;
    public long duration;
    public List<String> playUrls;
    public int progress;
    public int seasonNumber;
    public int episodeNumber;
    public String label;
    public String badge;
    public String message;
    public String trailerCover;
    public String trailerUrl;
    public String videoId;
    public String videoFormat;
    /**
     * These are untyped slots; whatever reads them must cast to the type its writer stored.
     */
    public Object detailState;
    public Object detailData;
    /**
     * This field is public but final: the Offline object cannot be swapped, only its available and
     * cacheId fields changed.
     */
    public final Offline offline = new Offline();

    /** The copy of the item kept on the device for offline play. */
    public static class Offline {
        public boolean available;
        public String cacheId;
    }

    /** What the card shows beyond its art: tags and subtitle levels. */
    public static class Detail {
        public List<TagItem> tags;
        public List<SubtitleLevel> subtitleLevels;

        public void setTags(List<TagItem> tags) { this.tags = tags; }
        public void setSubtitleLevels(List<SubtitleLevel> subtitleLevels) { this.subtitleLevels = subtitleLevels; }
    }

    /**
     * Setters cover the fields from id to trailerSource except key; the other fields are written
     * directly.
     */
    public void setId(long id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setPoster(String poster) { this.poster = poster; }
    public void setImage(String image) { this.image = image; }
    public void setCategory(String category) { this.category = category; }
    public void setType(ContentKind type) { this.type = type; }
    public void setPlot(String plot) { this.plot = plot; }
    public void setGenres(List genres) { this.genres = genres; }
    public void setYears(List years) { this.years = years; }
    public void setId2(long id2) { this.id2 = id2; }
    public void setCertificates(List<String> certificates) { this.certificates = certificates; }
    public void setBackdrop(String backdrop) { this.backdrop = backdrop; }
    public void setLinked(boolean linked) { this.linked = linked; }
    public void setRating(String rating) { this.rating = rating; }
    public void setAudioLanguages(List<String> audioLanguages) { this.audioLanguages = audioLanguages; }
    public void setSubtitles(List<String> subtitles) { this.subtitles = subtitles; }
    public void setExtra(Map<String, String> extra) { this.extra = extra; }
    public void setTrailerKey(String trailerKey) { this.trailerKey = trailerKey; }
    public void setTrailerSource(String trailerSource) { this.trailerSource = trailerSource; }
    public Detail detail() { return detail; }
    /**
     * getKind returns the same field that setType writes; there is no separate kind field.
     */
    public ContentKind getKind() { return type; }
}
