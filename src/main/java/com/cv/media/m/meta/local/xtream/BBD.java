/*
 * Serves a local Xtream catalogue as JSON bodies shaped like a remote media API, and builds the
 * home-screen tabs and rows. route() matches a request path and hands it to detail()/movie(),
 * cast(), similar(), playSrc() or episodes(), and each of these wraps its payload with envelope().
 * The static maps are shared state. U maps episode and movie ids to stream URLs. refs holds the
 * TMDB and category references that detail() and movie() register, which later cast() and
 * similar() calls read. infoCache holds series info, and rowCache, latestRow and heroRow keep rows
 * once they are built. Movie ids are stream ids plus 1000000000, which keeps them apart from
 * series ids throughout.
 */
package com.cv.media.m.meta.local.xtream;

import android.net.Uri;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.interfaces.service.vod.SectionLayout;
import com.cv.media.c.interfaces.service.vod.SectionTab;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.c.server.model.PlayInfo;
import com.cv.media.meta.xtream.BBP;
import com.cv.media.meta.xtream.LocalXtream;
import com.cv.media.remote.LocalPlayback;
import com.cv.media.remote.Remote;
import com.cv.media.remote.Tmdb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class BBD {
    public static final String TMDB = "https://api.themoviedb.org/3/";
    public static final String TMDBLANG = "pt-BR";
    public static final String TMDBV3 = "YOUR_TMDB_API_KEY";
    /**
     * Display names of the audio tracks from the latest playSrc() call, in player order. pick()
     * turns a name back into its index here.
     */
    public static ArrayList audioNames;
    /**
     * Not assigned in this class. While it is null, playSrc() lists no tracks and pick() returns
     * false.
     */
    public static IMediaPlayer player;
    /**
     * Stream URL lookup. epOne() fills it under the episode id and under a seriesId:season:episode
     * key, and movie() fills it under the offset movie id.
     */
    public static HashMap U = new HashMap();
    /**
     * Keys are either a video id, holding a TMDB reference "type:tmdbId" written by reg(), or "c"
     * plus a video id, holding a category reference "type:categoryId" written by regc().
     */
    public static HashMap refs = new HashMap();
    /**
     * Parsed get_series_info responses by series id. Only responses with an episodes object are
     * stored, and nothing in this class removes entries.
     */
    public static HashMap infoCache = new HashMap();
    /**
     * Shared by every addCat() call as the tie-breaking low part of the sort key. latestCat()
     * resets it before each build.
     */
    public static long keyCounter;
    /**
     * Created lazily by latestCat(). Until then cached() returns null for every id.
     */
    public static HashMap rowCache;
    /**
     * Set by latest() only once it has built a non-empty row.
     */
    public static ContentRow latestRow;
    /**
     * Set by hero() on its first call and returned unchanged afterwards.
     */
    public static ContentRow heroRow;

    /**
     * Fetches one category's movie or series list and puts a card for each entry into top.
     * Iterating top in descending order then gives the newest cards first. Any failure, including
     * a null response or bad JSON, is swallowed, and cards already added stay in top.
     */
    public static void addCat(String catId, boolean isSeries, TreeMap top) {
        try {
            String url =
                    (isSeries
                                    ? "get_series&category_id="
                                    : "get_vod_streams&category_id=")
                            + catId;
            String json = BB.api(url);
            if (json != null) {
                JSONArray list = new JSONArray(json);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // Series use last_modified and movies use added. A missing field reads as 0,
                    // which sorts the card as oldest. Example: added 100 with keyCounter 5 gives
                    // the key 100 * 16777216 + 5 = 1677721605.
                    long added = isSeries ? item.optLong("last_modified") : item.optLong("added");
                    // timestamp in the high bits, running counter keeps equal timestamps apart
                    long key = (added << 24) + keyCounter;
                    keyCounter++;
                    long id;
                    String name;
                    String image;
                    String metaId;
                    ContentKind kind;
                    if (!isSeries) {
                        id = item.optLong("stream_id");
                        name = item.optString("name");
                        image = item.optString("stream_icon");
                        String ext = item.optString("container_extension", "mp4");
                        // The play URL uses the raw stream id, before the offset below is added.
                        // The extension defaults to mp4.
                        metaId = Remote.movieBase() + id + "." + ext;
                        kind = ContentKind.MOVIE;
                        // movie ids are offset so they can be told apart from series ids
                        id += 1000000000L;
                    } else {
                        id = item.optLong("series_id");
                        name = item.optString("name");
                        image = item.optString("cover");
                        metaId = "series:" + id;
                        kind = ContentKind.SERIES;
                    }
                    ContentItem card = LocalXtream.card(id, name, image, metaId, kind);
                    top.put(key, card);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Appends at most the first six rows. With fewer rows all of them are taken, and an empty list
     * adds nothing.
     */
    public static void addTop(List out, List rows) {
        int n = rows.size();
        int take = n > 6 ? 6 : n;
        out.addAll(rows.subList(0, take));
    }

    /**
     * Returns null before latestCat() has created rowCache, or when no row was stored for this
     * layout code.
     */
    public static ContentRow cached(long id) {
        if (rowCache == null) {
            return null;
        }
        return (ContentRow) rowCache.get(id);
    }

    /**
     * Builds the cast response from TMDB credits, using the "type:tmdbId" reference that reg()
     * stored for videoId. A null id, a missing reference, a failed request or a parse error still
     * gives a success envelope, around an object that holds only linked=1.
     */
    public static String cast(String videoId) throws JSONException {
        JSONObject root = newObject();
        try {
            if (videoId != null) {
                String ref = (String) refs.get(videoId);
                if (ref != null) {
                    // reg() always builds the reference as type plus a colon plus id, so the split
                    // here finds a colon.
                    int colon = ref.indexOf(":");
                    String mediaType = ref.substring(0, colon);
                    String tmdbId = ref.substring(colon + 1);
                    String endpoint = TMDB + mediaType + "/" + tmdbId
                            + "/credits?api_key=" + TMDBV3 + "&language=" + TMDBLANG;
                    String json = BB.get(endpoint);
                    if (json != null) {
                        JSONObject credits = new JSONObject(json);
                        // Up to 20 cast entries become actors. Up to 10 crew entries whose job is
                        // exactly Director become directors.
                        ps(root, "actors", people(credits.optJSONArray("cast"), 20, null));
                        ps(root, "directors", people(credits.optJSONArray("crew"), 10, "Director"));
                    }
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return envelope(root).toString();
    }

    /**
     * Builds the series detail response from get_series_info. It returns null when info() has
     * nothing, and route() passes that null on.
     */
    public static String detail(String videoId) throws JSONException {
        JSONObject raw = info(videoId);
        if (raw == null) {
            return null;
        }
        JSONObject info = raw.optJSONObject("info");
        // A response without an info object still gives a result, with empty text fields and a
        // zero rating.
        if (info == null) {
            info = newObject();
        }
        // reg and regc must run before cast() and similar() can answer for this id, because both
        // read only what these calls put in refs.
        reg(videoId, "tv", info);
        regc(videoId, "series", info);

        JSONObject result = newObject();
        // pjs() only stores ids that parse as a long, so a non-numeric videoId leaves metaId and
        // seriesId out.
        pjs(result, "metaId", videoId);
        pjs(result, "seriesId", videoId);
        ps(result, "metaType", "SERIES");
        ps(result, "type", "SERIES");

        String name = string(info, "name", "");
        String displayName = BBP.dedupYear(name);
        ps(result, "title", displayName);
        ps(result, "originalTitle", displayName);

        String cover = string(info, "cover", "");
        ps(result, "poster", cover);
        // The backdrop falls back to the cover unless backdrop_path has a non-empty first entry.
        String backdrop = cover;
        JSONArray bd = info.optJSONArray("backdrop_path");
        if (bd != null) {
            String first = bd.optString(0);
            if (first.length() > 0) {
                backdrop = first;
            }
        }
        ps(result, "backdrop", backdrop);
        ps(result, "backgroundImage", backdrop);

        String plot = string(info, "plot", "");
        ps(result, "plot", plot);
        ps(result, "outline", plot);

        String releaseDate = string(info, "releaseDate", "");
        ps(result, "releaseDate", releaseDate);
        ps(result, "firstAirDate", releaseDate);

        double rating = info.optDouble("rating", 0.0);
        try {
            result.put("rating", rating);
        } catch (Throwable e) {
            // ignore
        }

        JSONArray seasons = new JSONArray();
        int episodeCount = 0;
        String seasonCover = string(info, "cover", "");
        // Seasons come from the keys of the episodes object, in ascending number order. Keys that
        // are not integers are dropped by seasonSet().
        TreeSet<Integer> sortedSeasons = seasonSet(raw);
        for (Iterator it = sortedSeasons.iterator(); it.hasNext(); /* no increment */) {
            int seasonNum = ((Integer) it.next()).intValue();
            // Each season's array also registers every episode's stream URL in U through epOne().
            JSONArray episodes = epArr(videoId, seasonNum, raw);
            episodeCount += episodes.length();

            JSONObject season = newObject();
            pi(season, "seasonNo", seasonNum);
            pi(season, "season", seasonNum);
            // The season id is derived from the series id. Example: series 55, season 3 gives
            // 5503, and episodes() later reverses this with seasonOf().
            String seasonId = sidSeason(videoId, seasonNum);
            pjs(season, "seasonId", seasonId);
            pjs(season, "metaId", seasonId);
            pjs(season, "seriesId", videoId);
            ps(season, "metaType", "SEASON");
            String seasonName = "Temporada " + seasonNum;
            ps(season, "name", seasonName);
            ps(season, "title", seasonName);
            ps(season, "poster", seasonCover);
            ps(season, "episodes", episodes);
            seasons.put(season);
        }
        ps(result, "seasons", seasons);
        // Counts come from the built arrays, so a season key with no episode array still counts as
        // a season with zero episodes.
        pi(result, "numberOfSeasons", seasons.length());
        pi(result, "numberOfEpisodes", episodeCount);
        return envelope(result).toString();
    }

    public static String dispatch(String id) throws JSONException {
        // movie ids carry the 1000000000 offset, so they have ten digits and start with 1
        if (id.length() >= 10 && id.charAt(0) == '1') {
            return movie(id);
        }
        return detail(id);
    }

    /**
     * True when at least one movie or series row title matches the pattern for categoryIndex.
     * sections() uses it to decide which optional tabs to show.
     */
    public static boolean dyn(int categoryIndex) {
        List rows = tabRows(pat(categoryIndex));
        return !rows.isEmpty();
    }

    /**
     * Searches TMDB by the item's name and copies the backdrop, up to three genres, the plot and
     * the release year onto the item. A field that TMDB leaves empty keeps the item's existing
     * value. On any failure the fields set before it stay set.
     */
    public static void enrich(ContentItem item) {
        try {
            String title = item.name;
            if (title == null) {
                return;
            }
            // Strips bracketed or parenthesised parts, quality and dubbing tags (any letter case)
            // and superscript or modifier letters. Example: "Filme (2020) [4K] Dublado" becomes
            // "Filme Dublado" after the first step and "Filme" after the tag removal and trim.
            String search =
                    title
                            .replaceAll("\\s*[\\[\\(][^\\]\\)]*[\\]\\)]", "")
                            .replaceAll("(?i)\\b(4k|uhd|hdr|dual|dublado|legendado|leg|dub)\\b", "")
                            .replaceAll("[\\u02b0-\\u02ff\\u1d2c-\\u1dbf\\u2070-\\u209f]+", "")
                            .trim();
            BB.w("HERO q=" + search);
            String endpoint =
                    "https://api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY"
                            + "&language=pt-BR&query="
                            + Uri.encode(search);
            String json = BB.get(endpoint);
            if (json != null) {
                JSONObject root = new JSONObject(json);
                JSONArray results = root.optJSONArray("results");
                if (results != null && results.length() != 0) {
                    // Only the first search result is used, and a result whose id reads as 0 is
                    // ignored.
                    JSONObject match = results.getJSONObject(0);
                    int tmdbId = match.optInt("id");
                    if (tmdbId != 0) {
                        String backdrop = match.optString("backdrop_path", "");
                        // A backdrop path shorter than two characters is treated as absent.
                        if (backdrop.length() >= 2) {
                            String photo = "https://image.tmdb.org/t/p/w1280" + backdrop;
                            BBP.setBackdrop(item, photo);
                        }
                        String detailEndpoint =
                                "https://api.themoviedb.org/3/movie/"
                                        + tmdbId
                                        + "?api_key=YOUR_TMDB_API_KEY"
                                        + "&language=pt-BR";
                        String detailJson = BB.get(detailEndpoint);
                        if (detailJson != null) {
                            JSONObject detail = new JSONObject(detailJson);
                            ArrayList genres = names(detail.optJSONArray("genres"), "name", 3);
                            if (!genres.isEmpty()) {
                                item.setGenres(genres);
                            }
                            String plot = detail.optString("overview", "").trim();
                            if (plot.length() != 0) {
                                item.setPlot(plot);
                            }
                            String releaseDate = detail.optString("release_date", "");
                            // Only the first four characters, the year, are kept, as a one-element
                            // list. Example: 2019-05-24 gives 2019.
                            if (releaseDate.length() >= 4) {
                                String year = releaseDate.substring(0, 4);
                                ArrayList years = new ArrayList();
                                years.add(year);
                                item.setYears(years);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Wraps any payload in the success shape every response here uses: retCode 0, errCode 0,
     * message ok, and the payload under result.
     */
    public static JSONObject envelope(Object result) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("retCode", 0);
        root.put("errCode", 0);
        root.put("message", "ok");
        root.put("result", result);
        return root;
    }

    /**
     * Builds one season's episode list from raw's episodes object, which is keyed by the season
     * number as a string. A missing episodes object or season gives an empty array.
     */
    public static JSONArray epArr(String seriesId, int seasonNum, JSONObject raw) {
        JSONArray out = new JSONArray();
        JSONObject seasons = raw.optJSONObject("episodes");
        if (seasons == null) {
            return out;
        }
        JSONArray episodes = seasons.optJSONArray(String.valueOf(seasonNum));
        if (episodes == null) {
            return out;
        }
        JSONObject seriesInfo = raw.optJSONObject("info");
        String fallbackCover =
                string(seriesInfo != null ? seriesInfo : newObject(), "cover", "");
        // Entries that are not objects are skipped but still use up an index. epOne() derives the
        // default episode number from that index.
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject episode = episodes.optJSONObject(i);
            if (episode != null) {
                out.put(epOne(seriesId, seasonNum, i, episode, fallbackCover));
            }
        }
        return out;
    }

    /**
     * Converts one episode into the response shape and, as a side effect, records its stream URL
     * in U.
     */
    public static JSONObject epOne(
            String seriesId,
            int seasonNum,
            int index,
            JSONObject episode,
            String fallbackCover) {
        String episodeId = string(episode, "id", "0");
        String ext = string(episode, "container_extension", "mp4");
        // Without episode_num the position plus one is used, so index 0 becomes episode 1.
        int episodeNum = episode.optInt("episode_num", index + 1);
        JSONObject epInfo = episode.optJSONObject("info");
        if (epInfo == null) {
            epInfo = newObject();
        }
        String title = string(episode, "title", "");
        if (title.length() <= 0) {
            title = "Episódio " + episodeNum;
        }
        String cover = string(epInfo, "movie_image", "");
        if (cover.length() <= 0) {
            cover = fallbackCover;
        }
        JSONObject item = newObject();
        pjs(item, "metaId", episodeId);
        ps(item, "metaType", "EPISODE");
        pjs(item, "seriesId", seriesId);
        pjs(item, "seasonId", sidSeason(seriesId, seasonNum));
        pi(item, "season", seasonNum);
        pi(item, "episode", episodeNum);
        ps(item, "title", title);
        ps(item, "poster", cover);
        ps(item, "plot", string(epInfo, "plot", ""));
        ps(item, "releaseDate", string(epInfo, "releasedate", ""));
        String url = Remote.seriesBase() + episodeId + "." + ext;
        // Stored under two keys, so the URL can be found by episode id or by series, season and
        // episode number. Example: series 55, season 2, episode 3 gives the key 55:2:3.
        U.put(episodeId, url);
        U.put(seriesId + ":" + seasonNum + ":" + episodeNum, url);
        return item;
    }

    public static String epUrl(PlayInfo info) {
        return LocalPlayback.resolve(info);
    }

    /**
     * Returns one season as a single page. A pageId of null or "1" gets all episodes, and any
     * other pageId gets an empty list. The paging fields always report page 1 with size 1000.
     */
    public static String episodes(String seriesId, String seasonId, String pageId)
            throws JSONException {
        JSONObject raw = info(seriesId);
        if (raw == null) {
            return null;
        }
        // A seasonId or seriesId that does not parse falls back to season 1.
        int seasonNum = seasonOf(seriesId, seasonId);
        JSONArray episodes = epArr(seriesId, seasonNum, raw);
        boolean firstPage = "1".equals(pageId);
        if (pageId != null && !firstPage) {
            episodes = new JSONArray();
        }
        JSONObject root = envelope(episodes);
        int count = episodes.length();
        pi(root, "count", count);
        pi(root, "totalCount", count);
        pi(root, "pageId", 1);
        pi(root, "pageNo", 1);
        pi(root, "pageSize", 1000);
        return root.toString();
    }

    public static ContentRow hero() {
        if (heroRow != null) {
            return heroRow;
        }
        // hero0 never returns null, so the first result is kept in heroRow even when it has no items.
        heroRow = hero0();
        return heroRow;
    }

    /**
     * Builds the hero row from TMDB hero items. When there are none, it uses the first movie row
     * instead, preferring the full row from BB.content() and falling back to the shallow one. Each
     * of up to ten picked items goes through enrich(), which makes network calls.
     */
    public static ContentRow hero0() {
        List slists = Tmdb.heroItems();
        List pool;
        String label;
        if (!slists.isEmpty()) {
            label = "Recomendações";
            pool = slists;
        } else {
            List top = LocalXtream.moviesAll();
            ContentRow first = (ContentRow) top.get(0);
            ContentRow full = BB.content(first.id);
            if (full == null) {
                full = first;
            }
            pool = full.items;
            label = full.title;
            // A null item list becomes empty, so the row is then built with no items.
            if (pool == null) {
                pool = new ArrayList();
            }
        }
        ArrayList picked = new ArrayList();
        int added = 0;
        int i = 0;
        while (added < 10 && i < pool.size()) {
            ContentItem item = (ContentItem) pool.get(i);
            enrich(item);
            ArrayList genres = new ArrayList();
            genres.add(label);
            picked.add(item);
            added++;
            i++;
        }
        // The row always has id 12288 and the title Recomendações, whichever pool was used. mix()
        // asks BB.content() for the same id.
        ContentRow hero = new ContentRow(12288L, RowLayout.Trailer, "Recomendações");
        hero.setItems(picked);
        return hero;
    }

    /**
     * Returns cached series info or fetches it. A response is cached and returned only when it has
     * an episodes object. Failures and responses without episodes give null and are fetched again
     * on the next call.
     */
    public static JSONObject info(String seriesId) {
        JSONObject cached = (JSONObject) infoCache.get(seriesId);
        if (cached != null) {
            return cached;
        }
        JSONObject root = null;
        try {
            String json = BB.api("get_series_info&series_id=" + seriesId);
            if (json != null) {
                JSONObject parsed = new JSONObject(json);
                if (parsed.optJSONObject("episodes") != null) {
                    infoCache.put(seriesId, parsed);
                    root = parsed;
                }
            }
        } catch (Throwable e) {
            root = null;
        }
        return root;
    }

    /**
     * Paths for which route() answers with an empty success list. Matching is by substring, so
     * query strings do not affect it.
     */
    public static boolean isEmptyList(String path) {
        String[] needles = {
            "/api/media/artwork/v1",
            "/api/media/similar/v1",
            "/api/media/trailer/v1",
            "/api/media/awards/v1",
            "/api/media/parentsGuide/v1",
            "/api/media/userreview/v1"
        };
        for (String needle : needles) {
            if (path.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the strings with a bullet separator. An empty list gives an empty string.
     */
    public static String join(List parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i != 0) {
                builder.append(" • ");
            }
            builder.append((String) parts.get(i));
        }
        return builder.toString();
    }

    /**
     * Maps language codes to Portuguese display names. Portuguese codes match by the pt or por
     * prefix. English, Spanish and Japanese match a three-letter prefix or an exact two-letter
     * code. French matches the fre or fra prefix or exactly fr. Null and und give an empty string,
     * which playSrc() replaces with Áudio. Any other code comes back upper-cased, e.g. ger becomes
     * GER.
     */
    public static String langName(String language) {
        if (language == null) {
            return "";
        }
        String code = language.toLowerCase(Locale.ROOT);
        if (code.startsWith("por") || code.startsWith("pt")) {
            return "Português";
        }
        if (code.startsWith("eng") || code.equals("en")) {
            return "Inglês";
        }
        if (code.startsWith("spa") || code.equals("es")) {
            return "Espanhol";
        }
        if (code.startsWith("jpn") || code.equals("ja")) {
            return "Japonês";
        }
        if (code.startsWith("fre") || code.startsWith("fra") || code.equals("fr")) {
            return "Francês";
        }
        if (code.equals("und")) {
            return "";
        }
        return code.toUpperCase();
    }

    /**
     * Builds the row of the 30 newest series by last_modified from the full series list, without
     * reading categories.
     */
    public static ContentRow latest() {
        if (latestRow != null) {
            return latestRow;
        }
        try {
            String json = BB.api("get_series");
            if (json == null) {
                return null;
            }
            JSONArray list = new JSONArray(json);
            int n = list.length();
            TreeMap top = new TreeMap();
            for (int i = 0; i < n; i++) {
                JSONObject item = list.getJSONObject(i);
                long added = item.optLong("last_modified");
                // The key is last_modified shifted 16 bits plus the list position, so equal
                // timestamps stay apart. Example: timestamp 1000 at position 3 gives 65536003.
                top.put((added << 16) + i, item);
            }
            // Walking the map in descending key order yields the newest entries first.
            java.util.Iterator it = top.descendingMap().values().iterator();
            ArrayList newest = new ArrayList();
            int taken = 0;
            while (it.hasNext() && taken < 30) {
                JSONObject item = (JSONObject) it.next();
                long seriesId = item.optLong("series_id");
                String name = item.optString("name");
                String image = item.optString("cover");
                String metaId = "series:" + seriesId;
                ContentItem card = LocalXtream.card(seriesId, name, image, metaId, ContentKind.SERIES);
                newest.add(card);
                taken++;
            }
            if (newest.isEmpty()) {
                return null;
            }
            ContentRow row =
                    new ContentRow(
                            12800L, RowLayout.Vertical_Video, "Últimos lançamentos de séries");
            row.setItems(newest);
            row.style = 12;
            row.title = "Últimos lançamentos de séries";
            // Only a non-empty row is cached in latestRow. A failed or empty build returns null and is
            // retried on the next call.
            latestRow = row;
            return row;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Builds a row of the 30 newest movie and series cards from every category whose title matches
     * pattern, and caches it in rowCache under layoutCode. An empty or failed build returns null
     * and is not cached, so it is retried on the next call.
     */
    public static ContentRow latestCat(String pattern, long layoutCode, String fallbackTitle) {
        if (rowCache == null) {
            rowCache = new HashMap();
        }
        // rowCache is keyed by the boxed Long layout code. cached(long) looks up with the same boxed
        // type, so the keys must stay Long.
        ContentRow existing = (ContentRow) rowCache.get(layoutCode);
        if (existing != null) {
            return existing;
        }
        try {
            TreeMap top = new TreeMap();
            // keyCounter restarts at 0 for every row build. Keys stay unique within one build, and the 24
            // low bits leave room for 16,777,216 cards before the counter reaches the timestamp
            // bits.
            keyCounter = 0L;
            // Movies are scanned first. At an equal timestamp a series card gets the larger
            // counter, so it comes out ahead in the descending walk.
            scan(BB.movieRows(), BB.mi, top, pattern, false);
            scan(BB.seriesRows(), BB.si, top, pattern, true);
            java.util.Iterator it = top.descendingMap().values().iterator();
            ArrayList newest = new ArrayList();
            int taken = 0;
            while (it.hasNext() && taken < 30) {
                newest.add(it.next());
                taken++;
            }
            if (newest.isEmpty()) {
                return null;
            }
            ContentRow row = new ContentRow(layoutCode, RowLayout.Vertical_Video, fallbackTitle);
            row.setItems(newest);
            row.style = 12;
            row.title = fallbackTitle;
            rowCache.put(layoutCode, row);
            return row;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Content of the Recomendações tab: the hero row first when BB.content() returns it, then the
     * TMDB slot rows.
     */
    public static List mix() {
        ArrayList out = new ArrayList();
        ContentRow hero = BB.content(12288L);
        if (hero != null) {
            out.add(hero);
        }
        out.addAll(Tmdb.slots());
        return out;
    }

    /**
     * Every object built for a response starts with linked set to 1. This includes seasons,
     * episodes, people, similar entries and the fallback info objects.
     */
    public static JSONObject newObject() {
        JSONObject json = new JSONObject();
        pi(json, "linked", 1);
        return json;
    }

    public static SectionTab mkTab(String id, String title, SectionLayout layout) {
        SectionTab tab = new SectionTab();
        tab.setId(id);
        tab.setTitle(title);
        tab.setLayout(layout);
        return tab;
    }

    /**
     * Builds the movie detail response from get_vod_info. Subtracting the offset gives the stream
     * id, so 1000000123 asks for vod 123. It returns null for a non-numeric id, a null response,
     * missing movie_data or any error.
     */
    public static String movie(String videoId) {
        try {
            long encoded = Long.parseLong(videoId);
            String streamId = String.valueOf(encoded - 1000000000L);
            String json = BB.api("get_vod_info&vod_id=" + streamId);
            if (json == null) {
                return null;
            }
            JSONObject raw = new JSONObject(json);
            JSONObject info = raw.optJSONObject("info");
            JSONObject data = raw.optJSONObject("movie_data");
            if (data == null) {
                return null;
            }
            if (info == null) {
                info = newObject();
            }
            // The TMDB reference comes from info, but the category comes from movie_data. These
            // registrations happen before the result is built, so they remain even if a later step
            // fails.
            reg(videoId, "movie", info);
            regc(videoId, "movie", data);
            String ext = string(data, "container_extension", "mp4");
            String url = Remote.movieBase() + streamId + "." + ext;
            U.put(videoId, url);

            JSONObject result = newObject();
            pjs(result, "metaId", videoId);
            ps(result, "metaType", "MOVIE");
            String name = string(info, "name", "");
            // An empty info name falls back to the name in movie_data.
            if (name.length() <= 0) {
                name = string(data, "name", "");
            }
            String displayName = BBP.dedupYear(name);
            ps(result, "title", displayName);
            ps(result, "originalTitle", displayName);
            // The same movie_image fills the poster, backdrop and background image.
            String cover = string(info, "movie_image", "");
            ps(result, "poster", cover);
            ps(result, "backdrop", cover);
            ps(result, "backgroundImage", cover);
            String plot = string(info, "plot", "");
            ps(result, "plot", plot);
            ps(result, "outline", plot);
            ps(result, "releaseDate", string(info, "releasedate", ""));
            double rating = info.optDouble("rating", 0.0);
            try {
                result.put("rating", rating);
            } catch (Throwable e) {
                // ignore
            }
            long durationSecs = info.optLong("duration_secs", 0L);
            // Runtime is in whole minutes, truncated. Example: 5999 seconds gives 99.
            long runtime = durationSecs / 60;
            try {
                result.put("runtime", runtime);
            } catch (Throwable e) {
                // ignore
            }
            return envelope(result).toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Collects up to limit non-empty values of key from an array of objects. A null array gives an
     * empty list, and entries that are not objects are skipped.
     */
    public static ArrayList names(JSONArray array, String key, int limit) {
        ArrayList out = new ArrayList();
        if (array == null) {
            return out;
        }
        for (int i = 0; i < array.length() && out.size() < limit; i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                String value = item.optString(key, "");
                if (!value.isEmpty()) {
                    out.add(value);
                }
            } catch (Throwable e) {
                // ignore
            }
        }
        return out;
    }

    /**
     * Like optString, but a null result or the literal text null, which a stored JSON null reads
     * as, also gives the fallback.
     */
    public static String string(JSONObject object, String key, String fallback) {
        String value = object.optString(key, fallback);
        if (value == null) {
            return fallback;
        }
        if (value.equals("null")) {
            return fallback;
        }
        return value;
    }

    /**
     * Regex for a tab index, matched against lower-cased row titles. 3 matches recently-added
     * categories, 4 matches animation, and every other index, 5 included, matches kids categories.
     * Each dot stands for any one character, so lançamento and lancamento both match.
     */
    public static String pat(int categoryIndex) {
        if (categoryIndex == 3) {
            return ".*(lan.amento|rec.m|novidade|adicionad).*";
        }
        if (categoryIndex == 4) {
            return ".*anima.*";
        }
        return ".*(infan|crian|kids).*";
    }

    /**
     * The limit counts entries kept after the job filter, so the loop goes on until it has limit
     * matches or runs out. A null jobFilter keeps everyone. personId is left out when the id does
     * not parse as a long.
     */
    public static JSONArray people(JSONArray list, int limit, String jobFilter) {
        JSONArray out = new JSONArray();
        if (list == null) {
            return out;
        }
        int n = list.length();
        for (int i = 0; i < n && out.length() < limit; i++) {
            JSONObject person = list.optJSONObject(i);
            if (person != null && (jobFilter == null || jobFilter.equals(string(person, "job", "")))) {
                JSONObject entry = newObject();
                ps(entry, "name", string(person, "name", ""));
                String profile = string(person, "profile_path", "");
                // The w185 image prefix is added only when a profile path exists, so a missing
                // photo stays an empty string.
                if (profile.length() > 0) {
                    profile = "https://image.tmdb.org/t/p/w185" + profile;
                }
                ps(entry, "photo", profile);
                pjs(entry, "personId", string(person, "id", "0"));
                out.put(entry);
            }
        }
        return out;
    }

    /**
     * Swallows any failure, so callers need no try block. ps() does the same for object values.
     */
    public static void pi(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Switches the player to the track listed under languageName. It returns false when no names
     * were listed, the name is unknown, there is no player, or the switch throws.
     */
    public static boolean pick(String languageName) {
        try {
            if (audioNames != null && languageName != null) {
                // The index is a position in audioNames, which playSrc fills with only the type-2 tracks
                // in player order. playSrc must have run for the current player before this lookup
                // matches.
                int index = audioNames.indexOf(languageName);
                if (index >= 0 && player != null) {
                    int trackType = 257;
                    player.setTrack(trackType, index);
                    return true;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * Stores the value as a long only when it parses. Otherwise the key is left unset rather than
     * written as a string.
     */
    public static void pjs(JSONObject target, String key, String valueString) {
        try {
            long value = Long.parseLong(valueString);
            target.put(key, value);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Lists the player's type-2 tracks as audio sources, each with a single Original quality on
     * the xtream site. With no player or no tracks the envelope holds an empty array.
     */
    public static String playSrc() throws JSONException {
        JSONArray out = new JSONArray();
        // audioNames is rebuilt on every call, even with no player, so pick() only matches names from the
        // latest listing.
        audioNames = new ArrayList();
        try {
            if (player != null) {
                ITrackInfo[] tracks = player.getTrackInfo();
                if (tracks != null) {
                    for (ITrackInfo track : tracks) {
                        if (track.getTrackType() != 2) {
                            continue;
                        }
                        String name = langName(track.getLanguage());
                        if (name.isEmpty()) {
                            name = "Áudio";
                        }
                        // A repeated name gets its 1-based position appended. Example: a second
                        // Português track at position 2 becomes Português 2, so indexOf in pick()
                        // can tell the two apart.
                        if (audioNames.contains(name)) {
                            name = name + " " + (audioNames.size() + 1);
                        }
                        audioNames.add(name);

                        JSONObject audio = new JSONObject();
                        audio.put("audioName", name);
                        audio.put("audioOrig", 0);
                        JSONObject rez = new JSONObject();
                        rez.put("name", "Original");
                        JSONArray clouds = new JSONArray();
                        JSONObject cloud = new JSONObject();
                        cloud.put("site", "xtream");
                        clouds.put(cloud);
                        rez.put("clouds", clouds);
                        JSONArray rezList = new JSONArray();
                        rezList.put(rez);
                        audio.put("rezList", rezList);
                        out.put(audio);
                    }
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return envelope(out).toString();
    }

    public static void ps(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Records a TMDB reference for videoId from tmdb_id, or from tmdb when tmdb_id is empty. An
     * empty or 0 id records nothing and leaves any earlier reference in place.
     */
    public static void reg(String videoId, String mediaType, JSONObject obj) {
        String tmdbId = string(obj, "tmdb_id", "");
        if (tmdbId.length() <= 0) {
            tmdbId = string(obj, "tmdb", "");
            if (tmdbId.length() <= 0) {
                return;
            }
        }
        if ("0".equals(tmdbId)) {
            return;
        }
        String ref = mediaType + ":" + tmdbId;
        refs.put(videoId, ref);
    }

    /**
     * Records the category under "c" plus videoId, the key similar() reads. An empty category
     * records nothing.
     */
    public static void regc(String videoId, String mediaType, JSONObject obj) {
        String catId = string(obj, "category_id", "");
        if (catId.length() > 0) {
            String ref = mediaType + ":" + catId;
            refs.put("c" + videoId, ref);
        }
    }

    /**
     * Maps a request path to a JSON body by substring tests in a fixed order, and the first match
     * wins. null means the path is not handled or a handler failed. Any exception is passed to
     * BB.tt() and turned into null.
     */
    public static String route(String path) {
        String result = null;
        try {
            if (path.contains("/api/media/detail/v1")) {
                String q = Uri.parse(path).getQueryParameter("videoId");
                if (q != null) {
                    // A detail request without videoId gives null, while cast and similar accept a
                    // null id and answer with an empty success body.
                    result = dispatch(q);
                }
            } else if (path.contains("/api/media/cast/v1")) {
                String q = Uri.parse(path).getQueryParameter("videoId");
                result = cast(q);
            } else if (path.contains("/api/media/similar/v1")) {
                String q = Uri.parse(path).getQueryParameter("videoId");
                result = similar(q);
            } else if (path.contains("/api/media/playSource/v2")) {
                result = playSrc();
            } else if (isEmptyList(path)) {
                JSONArray empty = new JSONArray();
                result = envelope(empty).toString();
            } else if (path.contains("/api/media/episode/v2")) {
                Uri uri = Uri.parse(path);
                String seriesId = uri.getQueryParameter("seriesId");
                String seasonId = uri.getQueryParameter("seasonId");
                String pageId = uri.getQueryParameter("pageId");
                // Both seriesId and seasonId are required. pageId may be absent, which returns all
                // episodes.
                if (seriesId != null && seasonId != null) {
                    result = episodes(seriesId, seasonId, pageId);
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } catch (Throwable e) {
            BB.tt(e);
            result = null;
        }
        return result;
    }

    /**
     * For each row whose lower-cased title matches pattern, loads that row's category into top.
     * rows and catIds are paired by position, and only the length of the shorter list is walked.
     */
    public static void scan(List rows, List catIds, TreeMap top, String pattern, boolean isSeries) {
        if (rows == null || catIds == null) {
            return;
        }
        for (int i = 0; i < rows.size() && i < catIds.size(); i++) {
            ContentRow row = (ContentRow) rows.get(i);
            String title = row.title;
            if (title != null) {
                String lower = title.toLowerCase(Locale.ROOT);
                if (lower.matches(pattern)) {
                    String catId = (String) catIds.get(i);
                    addCat(catId, isSeries, top);
                }
            }
        }
    }

    /**
     * Inverts sidSeason(): the season id minus the series id times 100. Example: series 55 with
     * season id 5502 gives 2, and 5512 gives 12.
     */
    public static int seasonOf(String seriesId, String seasonId) {
        try {
            long seriesVal = Long.parseLong(seriesId);
            long seasonVal = Long.parseLong(seasonId);
            long offset = seasonVal - seriesVal * 100;
            return (int) offset;
        } catch (Throwable e) {
            return 1;
        }
    }

    /**
     * Season numbers from the keys of episodes, in ascending order. Non-numeric keys are skipped,
     * and a missing object gives an empty set.
     */
    public static TreeSet seasonSet(JSONObject raw) {
        TreeSet out = new TreeSet();
        JSONObject seasons = raw.optJSONObject("episodes");
        if (seasons != null) {
            java.util.Iterator<String> keys = seasons.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    out.add(Integer.parseInt(key));
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        return out;
    }

    /**
     * Fixed tabs with ids 1001 to 1008, and tab() maps an id minus 1001 to its content. Animações
     * and Animes appear together only when some row matches the animation pattern. Crianças
     * appears only when some row matches the kids pattern. Each dyn() call scans every movie and
     * series row.
     */
    public static List sections() {
        ArrayList out = new ArrayList();
        out.add(mkTab("1001", "Recomendações", SectionLayout.LAYOUT_WATERFALL));
        SectionLayout grid = SectionLayout.LAYOUT_LEFT_LIST_RIGHT_GRID;
        out.add(mkTab("1002", "Filmes", grid));
        out.add(mkTab("1003", "Séries", grid));
        out.add(mkTab("1004", "Recém adicionados", SectionLayout.LAYOUT_WATERFALL));
        if (dyn(4)) {
            out.add(mkTab("1005", "Animações", grid));
            out.add(mkTab("1007", "Animes", grid));
        }
        if (dyn(5)) {
            out.add(mkTab("1006", "Crianças", grid));
        }
        out.add(mkTab("1008", "Minha lista", SectionLayout.LAYOUT_MY_LIST));
        return out;
    }

    /**
     * Adds matching rows from source to out, skipping rows already in out by equals. source must
     * not be null, and titles are matched lower-cased.
     */
    public static void sel(List source, List out, String pattern) {
        java.util.Iterator it = source.iterator();
        while (it.hasNext()) {
            ContentRow row = (ContentRow) it.next();
            String title = row.title;
            if (title != null) {
                String lower = title.toLowerCase(Locale.ROOT);
                if (lower.matches(pattern)) {
                    if (!out.contains(row)) {
                        out.add(row);
                    }
                }
            }
        }
    }

    /**
     * A season id is the series id followed by the season number padded to two digits. Example:
     * series 55 gives 5503 for season 3 and 5512 for season 12.
     */
    public static String sidSeason(String seriesId, int seasonNum) {
        StringBuilder out = new StringBuilder();
        out.append(seriesId);
        if (seasonNum < 10) {
            out.append("0");
        }
        out.append(seasonNum);
        return out.toString();
    }

    /**
     * Lists up to 20 other titles from the category that regc() stored for videoId. It therefore
     * returns items only after detail() or movie() has run for that id, and otherwise returns an
     * empty success list.
     */
    public static String similar(String videoId) throws JSONException {
        JSONArray out = new JSONArray();
        try {
            if (videoId != null) {
                String ref = (String) refs.get("c" + videoId);
                if (ref != null) {
                    int colon = ref.indexOf(":");
                    String type = ref.substring(0, colon);
                    String catId = ref.substring(colon + 1);
                    boolean isMovie = "movie".equals(type);
                    String url =
                            (isMovie
                                            ? "get_vod_streams&category_id="
                                            : "get_series&category_id=")
                                    + catId;
                    String json = BB.api(url);
                    if (json != null) {
                        JSONArray items = new JSONArray(json);
                        int n = items.length();
                        for (int i = 0; i < n && out.length() < 20; i++) {
                            JSONObject item = items.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            String sid;
                            String title;
                            String image;
                            String metaType;
                            if (!isMovie) {
                                sid = string(item, "series_id", "0");
                                title = string(item, "name", "");
                                image = string(item, "cover", "");
                                metaType = "SERIES";
                            } else {
                                // Movie ids get the offset added so that metaId matches what
                                // dispatch() expects. A non-numeric stream_id throws and ends the
                                // loop, but the entries added so far are still returned.
                                long streamId = Long.parseLong(string(item, "stream_id", "0"));
                                sid = String.valueOf(streamId + 1000000000L);
                                title = string(item, "name", "");
                                image = string(item, "stream_icon", "");
                                metaType = "MOVIE";
                            }
                            // The requested title itself is skipped by comparing its id with the
                            // computed one.
                            if (sid.equals(videoId)) {
                                continue;
                            }
                            JSONObject entry = newObject();
                            pjs(entry, "metaId", sid);
                            ps(entry, "metaType", metaType);
                            ps(entry, "title", title);
                            ps(entry, "poster", image);
                            out.put(entry);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return envelope(out).toString();
    }

    /**
     * Maps tab ids 1001 to 1007 to their rows, and other ids give null. Example: 1006 has index 5,
     * which has no branch of its own, so it gets the rows matching pat(5), the kids pattern.
     */
    public static List tab(long id) {
        int index = (int) (id - 1001L);
        if (index < 0 || index >= 7) {
            return null;
        }
        if (index == 0) {
            return mix();
        }
        if (index == 1) {
            return LocalXtream.moviesAll();
        }
        if (index == 2) {
            return LocalXtream.seriesAll();
        }
        if (index == 3) {
            return Tmdb.recent();
        }
        if (index == 4) {
            return Tmdb.animTabs();
        }
        if (index == 6) {
            return Tmdb.animeTab();
        }
        return tabRows(pat(index));
    }

    /**
     * Collects matching rows from the movie rows first and then the series rows, in that order. A
     * null list is skipped and duplicates are not removed.
     */
    public static List tabRows(String pattern) {
        ArrayList out = new ArrayList();
        for (int pass = 0; pass < 2; pass++) {
            List source = pass == 0 ? BB.movieRows() : BB.seriesRows();
            if (source != null) {
                java.util.Iterator it = source.iterator();
                while (it.hasNext()) {
                    ContentRow row = (ContentRow) it.next();
                    String title = row.title;
                    if (title != null && title.toLowerCase(Locale.ROOT).matches(pattern)) {
                        out.add(row);
                    }
                }
            }
        }
        return out;
    }
}
