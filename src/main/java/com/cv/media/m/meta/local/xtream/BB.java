package com.cv.media.m.meta.local.xtream;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.lib.common_utils.provider.AppContext;
import com.cv.media.m.player.play.ui.VodMediaPlayer;
import com.cv.media.meta.xtream.BBP;
import com.cv.media.meta.xtream.LocalXtream;
import com.cv.media.remote.Remote;
import com.cv.media.remote.Tmdb;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Catalogue store. Xtream replies go through Remote's catalogue request helpers and are kept by
 * action in replies; TMDB replies come from get(). The category rows of movies and series carry no items,
 * their category ids sit at the same index in mi and si, and content() gives the full row of any
 * row id. Remote.resetCatalog clears the maps and drops the lists; they are rebuilt on the next call.
 */
public class BB {
    /** Row ids of the movie and series category rows: base + index in mi or si. */
    public static final long MOVIE_ROWS = 200000L, SERIES_ROWS = 300000L;
    public static List movieRowList, seriesRowList, mi, si;
    public static Map replies = new ConcurrentHashMap();
    public static Map fullRows = new ConcurrentHashMap();

    /** Xtream action, e.g. "get_vod_streams&category_id=5"; null when no data came back. */
    public static String api(String action) {
        String body = (String) replies.get(action);
        if (body != null) return body;
        String url = Remote.apiBase() + action;
        body = Remote.catalogRequest(url);
        if (body == null) return null;
        BBP.api(url, body);
        replies.put(action, body);
        return body;
    }

    /** The system properties tmdb.api and tmdb.image, when set, stand for the TMDB bases. */
    public static String tmdb(String url) {
        String api = System.getProperty("tmdb.api"), image = System.getProperty("tmdb.image");
        if (api != null) url = url.replace("https://api.themoviedb.org/3/", api);
        if (image != null) url = url.replace("https://image.tmdb.org/t/p/", image);
        return url;
    }

    public static String get(String url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(tmdb(url)).openConnection();
            c.setConnectTimeout(7000);
            c.setReadTimeout(12000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Throwable e) {
            tt(e);
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    public static synchronized List movieRows() {
        if (movieRowList == null || mi == null) rows(false);
        return movieRowList != null ? movieRowList : new ArrayList();
    }

    public static synchronized List seriesRows() {
        if (seriesRowList == null || si == null) rows(true);
        return seriesRowList != null ? seriesRowList : new ArrayList();
    }

    static void rows(boolean series) {
        ArrayList rows = new ArrayList(), ids = new ArrayList();
        try {
            JSONArray cats = new JSONArray(api(series ? "get_series_categories" : "get_vod_categories"));
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.optJSONObject(i);
                if (c == null) continue;
                ContentRow row = new ContentRow((series ? SERIES_ROWS : MOVIE_ROWS) + rows.size(),
                        RowLayout.Vertical_Video, c.optString("category_name"));
                row.setItems(new ArrayList());
                rows.add(row);
                ids.add(c.optString("category_id"));
            }
        } catch (Throwable e) {
            tt(e);
        }
        // Nothing came back: the next call asks again.
        if (rows.isEmpty()) return;
        if (series) { seriesRowList = rows; si = ids; } else { movieRowList = rows; mi = ids; }
    }

    /** The full row of a row id: hero, latest, TMDB rows and category rows; null if unknown or no data. */
    public static ContentRow content(long id) {
        ContentRow row = BBD.cached(id);
        if (row != null) return row;
        if (id == 12288L) return BBD.hero();
        if (id == 12800L) return BBD.latest();
        if (id >= 65536L && id < 196608L) return Tmdb.yearRow(id);
        if (id >= 13056L && id < 13090L) {
            row = Tmdb.row(id);
            // With no TMDB matches the newest-release rows show the catalogue's newest items: films and
            // series of the newest categories, then animation and anime categories.
            if (row.items.isEmpty() && id >= 13072L && id < 13076L) {
                ContentRow own = BBD.latestCat(id == 13075L ? ".*anime.*" : BBD.pat(id < 13074L ? 3 : 4), id, row.title);
                if (own != null && id < 13074L) own.items.removeIf(c -> c.type != (id == 13072L ? ContentKind.MOVIE : ContentKind.SERIES));
                if (own != null) return own;
            }
            return row;
        }
        return category(id);
    }

    static ContentRow category(long id) {
        ContentRow full = (ContentRow) fullRows.get(id);
        if (full != null || id < MOVIE_ROWS) return full;
        boolean series = id >= SERIES_ROWS;
        List rows = series ? seriesRows() : movieRows(), ids = series ? si : mi;
        int i = (int) (id - (series ? SERIES_ROWS : MOVIE_ROWS));
        if (ids == null || i >= rows.size() || i >= ids.size()) return null;
        String json = api((series ? "get_series&category_id=" : "get_vod_streams&category_id=") + ids.get(i));
        if (json == null) return null;
        ArrayList items = new ArrayList();
        try {
            JSONArray list = new JSONArray(json);
            for (int k = 0; k < list.length(); k++) {
                JSONObject o = list.optJSONObject(k);
                if (o == null) continue;
                if (series) {
                    long sid = o.optLong("series_id");
                    items.add(LocalXtream.card(sid, o.optString("name"), o.optString("cover"),
                            "series:" + sid, ContentKind.SERIES));
                } else {
                    long xid = o.optLong("stream_id");
                    items.add(LocalXtream.card(xid + 1000000000L, o.optString("name"), o.optString("stream_icon"),
                            Remote.movieBase() + xid + "." + o.optString("container_extension", "mp4"),
                            ContentKind.MOVIE));
                }
            }
        } catch (Throwable e) {
            tt(e);
            return null;
        }
        ContentRow head = (ContentRow) rows.get(i);
        full = new ContentRow(id, head.layout, head.title);
        full.setItems(items);
        full.total = items.size();
        fullRows.put(id, full);
        return full;
    }

    /** Opens the player screen on url. */
    public static void play(String url, String title, String poster) {
        Context context = AppContext.getContext();
        context.startActivity(new Intent(context, VodMediaPlayer.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("url", url).putExtra("title", title).putExtra("poster", poster));
    }

    public static void w(String message) {
        Log.i("MFC_BB", message);
    }

    public static void tt(Throwable e) {
        Log.w("MFC_BB", e.toString());
    }
}
