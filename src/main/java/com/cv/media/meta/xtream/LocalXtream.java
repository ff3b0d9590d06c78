/*
 * A static facade that turns BB and BBD data into the VOD list structures used by the screens.
 * listFor prefers a ready-made tab list from BBD. Otherwise it falls back to series rows for index
 * 1002 and movie rows for any other index. moviesAll and seriesAll substitute a single empty
 * placeholder row when BB returns no rows. card builds each ContentItem, sending its title through
 * BBP.dedupYear and its poster through BBP.reg.
 */
package com.cv.media.meta.xtream;

import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.BBD;

import java.util.List;

public final class LocalXtream {

    public static List sections() { return BBD.sections(); }

    /**
     * For example, with no BBD tab, idx 1002 lists series rows, while idx 5 or 1001 lists movie
     * rows.
     */
    public static com.cv.media.c.interfaces.service.vod.VodItemList listFor(long idx) {
        java.util.List s = BBD.tab(idx);
        if (s != null) return new com.cv.media.c.interfaces.service.vod.VodItemList(0, s);
        java.util.List r = new java.util.ArrayList<>();
        if (idx == 1002) r.addAll(seriesAll()); else r.addAll(moviesAll());
        return new com.cv.media.c.interfaces.service.vod.VodItemList(0, r);
    }

    public static java.util.List rowsFor(java.util.List all) {
        return com.cv.media.remote.Catalog.previews(all);
    }

    public static java.util.List moviesAll() {
        java.util.List m = BB.movieRows();
        // When BB returns an empty list, it is replaced by one empty "FILMES" row with id 1001.
        if (m.isEmpty()) { m = new java.util.ArrayList<>(); m.add(moviesRow()); }
        return m;
    }

    public static com.cv.media.c.interfaces.service.vod.ContentRow moviesRow() {
        com.cv.media.c.interfaces.service.vod.ContentRow r = new com.cv.media.c.interfaces.service.vod.ContentRow(1001, com.cv.media.c.interfaces.service.vod.RowLayout.Vertical_Video, "FILMES");
        r.setItems(new java.util.ArrayList<>()); return r;
    }

    public static java.util.List seriesAll() {
        java.util.List s = BB.seriesRows();
        if (s.isEmpty()) { s = new java.util.ArrayList<>(); s.add(seriesRow()); }
        return s;
    }

    public static com.cv.media.c.interfaces.service.vod.ContentRow seriesRow() {
        com.cv.media.c.interfaces.service.vod.ContentRow r = new com.cv.media.c.interfaces.service.vod.ContentRow(1002, com.cv.media.c.interfaces.service.vod.RowLayout.Vertical_Video, "S\u00c9RIES");
        r.setItems(new java.util.ArrayList<>()); return r;
    }

    public static com.cv.media.c.interfaces.service.vod.ContentItem card(long id, String title, String poster, String cat, com.cv.media.c.server.model.ContentKind type) {
        String name = BBP.dedupYear(title);
        String p = BBP.reg(name, poster, type);
        com.cv.media.c.interfaces.service.vod.ContentItem c = new com.cv.media.c.interfaces.service.vod.ContentItem();
        c.setId(id); c.setName(name); c.setPoster(p); c.key = p; c.setImage(p); c.setCategory(cat); c.setType(type); return c;
    }
}
