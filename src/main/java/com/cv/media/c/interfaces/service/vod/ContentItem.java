package com.cv.media.c.interfaces.service.vod;

import com.cv.media.c.server.model.ContentKind;

import java.util.List;

/** One card of a row. key is the poster key the card was registered under. */
public class ContentItem {
    public long id;
    public String name;
    public String poster;
    public String image;
    public String category;
    public ContentKind type;
    public String plot;
    public List genres;
    public List years;
    public String key;

    public void setId(long id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setPoster(String poster) { this.poster = poster; }
    public void setImage(String image) { this.image = image; }
    public void setCategory(String category) { this.category = category; }
    public void setType(ContentKind type) { this.type = type; }
    public void setPlot(String plot) { this.plot = plot; }
    public void setGenres(List genres) { this.genres = genres; }
    public void setYears(List years) { this.years = years; }
}
