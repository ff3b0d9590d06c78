/*
 * Builds rows of video cards from TMDB discover results, keeping only results that can be matched
 * to an item in the IPTV (Xtream) catalogue read through BB.api calls. On first use index() loads
 * the catalogue's series and VOD lists into two maps keyed by TMDB id and by normalized name.
 * row() then picks discover queries by row id, build() fetches up to three pages per media type,
 * and match() turns each hit into a card. Animation and anime rows take another path: animeSet()
 * loads a set of Japanese-language animation titles from TMDB, and groups() walks the catalogue's
 * animation categories, splitting items into two halves bucketed by year. Every cache is a static
 * field filled lazily and kept only when the load produced data, so a failed or empty load is
 * retried on the next call.
 */
package com.cv.media.remote;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.meta.xtream.BBP;
import com.cv.media.meta.xtream.LocalXtream;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// Linhas de destaque a partir do discover do TMDB, casadas com o catalogo
// IPTV (Xtream). Resultado sem item no catalogo nao entra na linha.
public class Tmdb {

    /**
     * Sent as the api_key query parameter on every discover request built by fetch() and fetchN().
     */
    static final String KEY = "YOUR_TMDB_API_KEY";

    /**
     * Filled by animeSet() together with animIds: normalized TMDB names of at least six
     * characters, each stored once; isAnime() tests catalogue names against them with startsWith.
     */
    static ArrayList animePrefixes; // prefixos de nomes de animes (casamento por prefixo)

    // resultado do TMDB -> item do catalogo IPTV (por id tmdb, senao por nome normalizado)
    static ContentItem match(JSONObject tmdb, boolean tv, HashSet dedup) {
        // Series results use the series map and the name/original_name fields; movie results use
        // the movie map and the title/original_title fields.
        HashMap idx = tv ? seriesIndex : movieIndex;
        String nk = tv ? "name" : "title", ok = tv ? "original_name" : "original_title";
        if (idx == null) return null;
        // Lookup order is the TMDB id key, then the normalized localized title, then the
        // normalized original title, and the first hit wins; the method returns null while index()
        // has not cached the maps.
        JSONObject hit = (JSONObject) idx.get("t" + tmdb.optLong("id"));
        if (hit == null) {
            String n = norm(tmdb.optString(nk));
            // The assignment inside the condition keeps the found entry in hit; an empty
            // normalized title skips that lookup entirely.
            if (n.length() == 0 || (hit = (JSONObject) idx.get("n" + n)) == null) {
                String on = norm(tmdb.optString(ok));
                if (on.length() == 0 || (hit = (JSONObject) idx.get("n" + on)) == null) {
                    return null;
                }
            }
        }
        // The card title is the catalogue's name, not TMDB's.
        String title = hit.optString("name");
        // dedup por NOME tambem, alem do id
        if (!dedup.add("k" + norm(title))) return null;
        long idLong;
        String url;
        if (tv) {
            idLong = hit.optLong("series_id");
            // dedup is shared across one build() call, so one catalogue entry reached through two
            // TMDB results yields a single card; the k, s and m prefixes keep name, series-id and
            // stream-id keys from clashing.
            if (!dedup.add("s" + idLong)) return null;
            // Series cards keep the catalogue series_id as their id and use "series:" plus that id
            // as their target.
            return LocalXtream.card(idLong, title, fixPoster(hit.optString("cover"), tmdb),
                    "series:" + idLong, ContentKind.SERIES);
        }
        idLong = hit.optLong("stream_id");
        if (!dedup.add("m" + idLong)) return null;
        url = fixPoster(hit.optString("stream_icon"), tmdb);
        String ext = hit.optString("container_extension", "mp4");
        // Movie card ids are the stream id plus 1000000000, the same offset makeCard() uses;
        // example: stream 42 with extension mkv gives id 1000000042 and the URL movieBase() +
        // "42.mkv", with mp4 used when no extension is given.
        return LocalXtream.card(idLong + 1000000000L, title, url,
                Remote.movieBase() + idLong + "." + ext, ContentKind.MOVIE);
    }

    // capa do IPTV; se faltar (menos de 4 chars), usa o poster do TMDB
    static String fixPoster(String iptv, JSONObject tmdb) {
        // Example: an empty or 3-character cover falls through to TMDB, and poster_path "/abc.jpg"
        // gives the w342 image URL; with no usable TMDB poster either, the IPTV value is returned
        // unchanged, even if null or short.
        if (iptv != null && iptv.length() >= 4) return iptv;
        String p = tmdb.optString("poster_path", "");
        if (p.length() != 0 && !"null".equals(p)) return "https://image.tmdb.org/t/p/w342" + p;
        return iptv;
    }

    /**
     * Gives the comparison key shared by both indexes and the anime set. Example: "Ação (Dublado)
     * 2020 HD" is lowercased and stripped of accents to "acao (dublado) 2020 hd", then the
     * parentheses, the year and "hd" are removed, and the remaining non-alphanumerics are dropped,
     * leaving "acao". Null gives the empty string, which callers treat as having no name.
     */
    static String norm(String s) {
        if (s == null) return "";
        String n = Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "");
        // remove marcas de legenda/qualidade, ano e trechos entre parenteses/colchetes/chaves
        return n.replaceAll("\\[[^\\]]*\\]|\\([^)]*\\)|\\{[^}]*\\}", "")
                .replaceAll("\\b(19|20)\\d\\d\\b", "")
                .replaceAll("\\b(legendado|leg|dublado|dub|dual|nacional|4k|uhd|fhd|hd|sd|1080p|720p|hdr|cam)\\b", "")
                .replaceAll("[^a-z0-9]+", "");
    }

    // linha por id (13056+): discover do TMDB casado com o catalogo; cacheada quando nao vazia
    public static ContentRow row(long rowId) {
        // rowCache holds finished rows by id; a hit skips all network work.
        if (rowCache == null) rowCache = new HashMap();
        Object cached = rowCache.get(Long.valueOf(rowId));
        if (cached != null) return (ContentRow) cached;
        String title = title(rowId);
        ArrayList items = new ArrayList();
        try {
            // i is the offset from 13056: offsets 0–8 are the slots() rows, 16–19 the recent()
            // rows, and 32 and above the animation and anime rows. Offsets with no case leave both
            // queries null, so build() returns an empty list.
            int i = (int) (rowId - 13056L);
            String movieQuery = null, tvQuery = null; // params do discover de filmes e de series
            if (i >= 32) { // animacao/animes separados por ano
                items = animList(rowId);
            } else {
                switch (i) {
                    case 0: tvQuery = "sort_by=popularity.desc&without_genres=16" + dateWindow("air_date", 45); break; // ultimos lancamentos de series
                    case 1: movieQuery = tvQuery = provider("8"); break;    // Netflix
                    case 2: movieQuery = tvQuery = provider("119"); break;  // Prime Video
                    case 3: movieQuery = tvQuery = provider("337"); break;  // Disney+
                    case 4: movieQuery = tvQuery = provider("1899"); break; // MAX
                    case 5: movieQuery = tvQuery = provider("350"); break;  // Apple TV+
                    case 6: movieQuery = tvQuery = provider("307"); break;  // Globoplay
                    case 7: movieQuery = tvQuery = "with_genres=16&without_keywords=210024&sort_by=popularity.desc"; break; // populares de animacao
                    case 8: movieQuery = tvQuery = "with_genres=16&with_original_language=ja&sort_by=popularity.desc"; break; // populares de animes
                    case 16: movieQuery = "sort_by=popularity.desc&region=BR" + dateWindow("primary_release_date", 180); break; // ultimos lancamentos de filmes
                    case 17: tvQuery = "sort_by=popularity.desc&without_genres=16" + dateWindow("air_date", 30); break; // ultimos lancamentos de series
                    case 18: // ultimos lancamentos de animacao
                        movieQuery = "with_genres=16&without_keywords=210024&sort_by=popularity.desc"
                                + dateWindow("primary_release_date", 365);
                        tvQuery = "with_genres=16&without_keywords=210024&sort_by=popularity.desc"
                                + dateWindow("air_date", 30);
                        break;
                    case 19: tvQuery = "with_genres=16&with_original_language=ja&sort_by=popularity.desc"
                            + dateWindow("air_date", 30); break; // ultimos lancamentos de animes
                    default: break;
                }
                // index() must run before build() because match() reads the maps it caches; if
                // indexing failed, match() finds no map and the row comes back empty.
                index();
                items = build(movieQuery, tvQuery);
            }
        } catch (Throwable ignore) { /* best effort */ }
        // An exception above leaves items as last assigned, at worst the empty list, and the row
        // is still returned.
        ContentRow row = new ContentRow(rowId, RowLayout.Vertical_Video, title);
        row.setItems(items);
        row.columns = 12;
        row.title = title;
        // Empty rows are never cached, so they are retried. Rows from 13088 up also need animIds,
        // because without the TMDB set isAnime() returns false and items would be split into the
        // wrong half.
        boolean ok = !items.isEmpty() && (animIds != null || rowId < 13088);
        if (ok) rowCache.put(Long.valueOf(rowId), row); // linhas de anime so cacheiam com o set de animes pronto
        return row;
    }

    public static List heroItems() {
        ArrayList items = new ArrayList();
        try {
            index();
            // Same movie query as row offset 16, without series; the list is rebuilt on every call
            // and is empty on any failure.
            items = build("sort_by=popularity.desc&region=BR" + dateWindow("primary_release_date", 180), null);
        } catch (Throwable ignore) {}
        return items;
    }

    public static ContentRow yearRow(long rowId) {
        // decompoe rowId = (metade+1)<<16 | index de 10 em 10
        int r = (int) rowId;
        // Example: rowId 131074 gives r >>> 16 = 2, so group 1 (anime half), and idx 2, so items
        // 20–29 of flat(1); a page past the end leaves a < b false and the row empty.
        int group = (r >>> 16) - 1, idx = r & 0xFFFF, per = 10;
        ArrayList all = flat(group), items = new ArrayList();
        int n0 = all.size(), a = idx * per, b = Math.min(a + per, n0);
        if (a < b) items.addAll(all.subList(a, b));
        ContentRow row = new ContentRow(rowId, RowLayout.Vertical_Video, "");
        row.setItems(items);
        row.columns = 12; row.title = "";
        return row;
    }

    public static List yearTabs(int group) {
        int total = flat(group).size(), per = 10;
        // One empty placeholder row per page of 10, rounded up, so 25 items give 3 tabs. Ids are
        // (group + 1) << 16 plus the page index, which yearRow() decodes; any group other than 0
        // uses base 131072.
        int pages = (total + per - 1) / per;
        int base = group == 0 ? 65536 : 131072;
        List out = new ArrayList();
        for (int i = 0; i < pages; i++) {
            ContentRow s = new ContentRow(base + i, RowLayout.Vertical_Video, "");
            s.setItems(new ArrayList());
            s.columns = 12; s.title = "";
            out.add(s);
        }
        return out;
    }

    /**
     * Label for a year bucket; 0 is the value yearOf() returns when it finds no year.
     */
    static String yearTitle(int y) { return y == 0 ? "Outros" : String.valueOf(y); }

    public static List slots() {
        // Nine placeholder rows with ids 13056–13064 (offsets 0–8); row(id) builds the contents
        // for these ids.
        return slotsFrom(13056, 9);
    }

    /**
     * Creates count consecutive rows from firstId, each titled by title(id) and holding an empty
     * item list.
     */
    static List slotsFrom(int firstId, int count) {
        List out = new ArrayList();
        for (int i = 0; i < count; i++) {
            long id = firstId + i;
            String title = title(id);
            ContentRow s = new ContentRow(id, RowLayout.Vertical_Video, title);
            s.setItems(new ArrayList());
            s.columns = 12;
            s.title = title;
            out.add(s);
        }
        return out;
    }

    static String title(long id) {
        int i = (int) (id - 13056L);
        // Offset 8 and every offset not listed fall to the last branch, "Populares de animes";
        // offsets 0 and 17 share a title.
        return i == 0 ? "Últimos lançamentos de séries"
                : i == 1 ? "Populares na Netflix"
                : i == 2 ? "Populares no Prime Video"
                : i == 3 ? "Populares na Disney+"
                : i == 4 ? "Populares no MAX"
                : i == 5 ? "Populares na Apple TV+"
                : i == 6 ? "Populares no Globoplay"
                : i == 7 ? "Populares de animação"
                : i == 16 ? "Últimos lançamentos de filmes"
                : i == 17 ? "Últimos lançamentos de séries"
                : i == 18 ? "Últimos lançamentos de animação"
                : i == 19 ? "Últimos lançamentos de animes"
                : i == 32 ? "Animação" : i == 33 ? "Animes" : "Populares de animes";
    }

    public static List recent()
    {
        // Rows 13072–13075, which are offsets 16–19 in row().
        return slotsFrom(13072, 4);
    }

    /**
     * Same rows as slotsFrom(), switched to the portrait layout.
     */
    static List portraitSlots(int firstId, int count) {
        List s = slotsFrom(firstId, count);
        RowLayout portrait = RowLayout.Portrait_Video;
        for (int i = 0; i < s.size(); i++) ((ContentRow) s.get(i)).layout = portrait;
        return s;
    }

    static String dateWindow(String key, int daysBack) {
        // Example: dateWindow("air_date", 45) gives "&air_date.gte=" plus the date 45 days ago and
        // "&air_date.lte=" plus today, both as yyyy-MM-dd; the leading & lets it be appended to a
        // query.
        return "&" + key + ".gte=" + day(daysBack) + "&" + key + ".lte=" + day(0);
    }

    /**
     * Row 13088, which row() serves from flat(0), the animation half.
     */
    public static List animTabs() { return portraitSlots(13088, 1); }

    /**
     * Row 13089, which row() serves from flat(1), the anime half.
     */
    public static List animeTab() { return portraitSlots(13089, 1); }

    static String provider(String p) {
        // Discover query for titles offered by watch provider p in region BR, most popular first.
        return "watch_region=BR&with_watch_providers=" + p + "&sort_by=popularity.desc";
    }
    static String day(int daysBack) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date is formatted in the default time zone; daysBack is multiplied as a long, so
        // large windows do not overflow int.
        return f.format(new Date(System.currentTimeMillis() - daysBack * 86400000L));
    }

    // indice Xtream: byId["t"+tmdbId] + byName["n"+normName], filme e serie separados
    static HashMap movieIndex, seriesIndex, rowCache;
    /**
     * Category ids whose row title mentions 4k, uhd or 2160/2160p; put() skips items in them. The
     * set is replaced on each index() attempt.
     */
    static HashSet uhdCategoryIds; // categorias 4K/UHD

    static void index() {
        // Both maps are assigned together, so a set seriesIndex means movieIndex is set too.
        if (seriesIndex != null) return;
        HashMap series = new HashMap(), movies = new HashMap();
        HashSet uhd = new HashSet();
        // Assigned before the lists are read, so put() already sees this set while indexing.
        uhdCategoryIds = uhd;
        // categorias 4K/UHD ficam fora do indice
        try {
            // A failure here is ignored, and indexing goes on with whatever ids were collected.
            collect4kIds(BB.movieRows(), BB.mi, uhd);
            collect4kIds(BB.seriesRows(), BB.si, uhd);
        } catch (Throwable ignore) {}
        boolean failed = false;
        try {
            String json = BB.api("get_series");
            if (json != null) {
                JSONArray a = new JSONArray(json);
                for (int i = 0, n = a.length(); i < n; i++) put(series, a.optJSONObject(i));
            } else failed = true;
        } catch (Throwable ignore) { failed = true; }
        try {
            String json = BB.api("get_vod_streams");
            if (json != null) {
                JSONArray a = new JSONArray(json);
                for (int i = 0, n = a.length(); i < n; i++) put(movies, a.optJSONObject(i));
            } else failed = true;
        } catch (Throwable ignore) { failed = true; }
        if (failed || series.isEmpty() && movies.isEmpty()) return; // lista que falhou ou nada indexado: tenta de novo na proxima chamada
        seriesIndex = series; movieIndex = movies; // so cacheia resultado REAL (nunca indice vazio/falho)
    }

    // indexa o item por tmdb ("t") e por nome ("n"); legendado e 4K/UHD ficam fora
    static void put(HashMap idx, JSONObject s) {
        if (s == null) return;
        String nm = BBP.dedupYear(s.optString("name", ""));
        if (BBP.isLeg(nm)) return; // legendado
        if (nm.matches("(?i).*\\b(4k|uhd|2160p?)\\b.*")) return; // 4K/UHD pelo nome
        String cat = s.optString("category_id", "");
        if (BBP.SUBTITLED_CATEGORIES.containsKey(cat)) return; // via categoria legendada
        if (uhdCategoryIds != null && uhdCategoryIds.contains(cat)) return; // category 4K
        // A missing or "0" tmdb value falls back to tmdb_id. Each key is stored only if absent, so
        // the first catalogue entry for a TMDB id or a normalized name wins.
        String tk = s.optString("tmdb", "");
        if (tk.length() == 0 || "0".equals(tk)) tk = s.optString("tmdb_id", "");
        if (tk.length() != 0 && !"0".equals(tk) && !idx.containsKey("t" + tk)) idx.put("t" + tk, s);
        // The name key is normalized from the raw name, not from the dedupYear result used by the
        // filters above.
        String nk = norm(s.optString("name", ""));
        if (nk.length() != 0 && !idx.containsKey("n" + nk)) idx.put("n" + nk, s);
    }

    static void collect4kIds(java.util.List rows, java.util.List ids, HashSet out) {
        if (rows == null || ids == null) return;
        // Row titles and ids are paired by position up to the shorter list, so a title such as
        // "Filmes 4K" adds the id at the same index.
        int n = Math.min(rows.size(), ids.size());
        for (int i = 0; i < n; i++) {
            String t = ((ContentRow) rows.get(i)).title;
            if (t != null && t.matches("(?i).*\\b(4k|uhd|2160p?)\\b.*")) out.add(ids.get(i));
        }
    }

    // discover de filmes e series, intercalados e casados com o catalogo; ate 30 itens
    static ArrayList build(String movieQuery, String tvQuery) {
        ArrayList tv = new ArrayList(), mv = new ArrayList();
        // Movies are fetched before series; a null query skips that media type.
        fetch("movie", movieQuery, mv);
        fetch("tv", tvQuery, tv);
        HashSet dedup = new HashSet();
        ArrayList out = new ArrayList();
        int a = mv.size(), b = tv.size(), n = Math.max(a, b);
        // Interleaves by rank, movie i then series i, so both types share the top of the row; the
        // size check runs before each rank, and results that match() rejects do not count toward
        // it.
        for (int i = 0; i < n && out.size() < 30; i++) {
            if (i < a) { ContentItem it = match((JSONObject) mv.get(i), false, dedup); if (it != null) out.add(it); }
            if (i < b) { ContentItem it = match((JSONObject) tv.get(i), true, dedup); if (it != null) out.add(it); }
        }
        return out;
    }

    static void fetch(String media, String query, ArrayList out) {
        if (query == null) return;
        // Reads at most three pages. It stops early on a null response, a missing results array,
        // any exception, or a page with fewer than 20 results, keeping what was already added.
        for (int page = 1; page <= 3; page++) {
            try {
                String json = BB.get("https://api.themoviedb.org/3/discover/" + media
                        + "?api_key=" + KEY + "&language=pt-BR&" + query + "&page=" + page);
                if (json == null) return;
                JSONArray a = new JSONObject(json).optJSONArray("results");
                if (a == null) return;
                int n = a.length();
                for (int i = 0; i < n; i++) {
                    JSONObject r = a.optJSONObject(i);
                    if (r != null) out.add(r);
                }
                if (n < 20) return;
            } catch (Throwable ignore) { return; }
        }
    }

    static HashSet animIds; // ids ("t") e nomes ("n") de animes do TMDB
    static HashMap animationGroups, animeGroups; // itens por ano, por metade (0 = animacao, 1 = animes)

    static ArrayList animList(long rowId) {
        // Row 13088 maps to half 0 and 13089 to half 1; higher ids alternate by parity.
        return flat((int) (rowId - 13088L) & 1);
    }

    static HashMap groups(int half) {
        // Builds the year buckets for one half: first the TMDB anime set, then movie categories,
        // then series categories. seen is shared by both passes, so a stream or series listed in
        // several categories appears once.
        HashMap cached = half == 0 ? animationGroups : animeGroups;
        if (cached != null) return cached;
        HashMap byYear = new HashMap();
        HashSet seen = new HashSet();
        animeSet();
        addAnimePart(0, half, byYear, seen);
        addAnimePart(1, half, byYear, seen);
        // so cacheia resultado nao vazio e com o set de animes pronto
        if (!byYear.isEmpty() && animIds != null) {
            // Stores byYear in the cache field for this half. The null check is always false, so the
            // empty block never runs; the expression only does the assignment.
            if (half == 0 ? (animationGroups = byYear) == null : (animeGroups = byYear) == null) {}
        }
        return byYear;
    }

    // categorias do Xtream com "anime"/"anima" no nome (kind 0 = filmes, 1 = series)
    static void addAnimePart(int kind, int half, HashMap byYear, HashSet seen) {
        // key packs half into bit 1 and kind into bit 0; example: half 1 with series gives 3.
        int key = (half << 1) | kind;
        List catRows = kind == 0 ? BB.movieRows() : BB.seriesRows();
        List catIds = kind == 0 ? BB.mi : BB.si;
        String action = kind == 0 ? "get_vod_streams&category_id=" : "get_series&category_id=";
        if (catRows == null || catIds == null) return;
        int n0 = Math.min(catRows.size(), catIds.size());
        for (int i = 0; i < n0; i++) {
            String t = ((ContentRow) catRows.get(i)).title;
            if (t == null) continue;
            String s = t.toLowerCase(Locale.ROOT);
            // "anime" and "anima" are tested apart: "animação" matches only anima and "animes"
            // only anime; categories matching neither are skipped.
            int anime = s.matches(".*anime.*") ? 1 : 0;
            boolean anim = s.matches(".*anima.*");
            if (anime == 0 && !anim) continue;
            // Example: series category "Animes" while building half 1 gives flags (1 << 2) | 3 = 7
            // and the action "get_series&category_id=" plus the category id.
            addAnimeCategory(action.concat((String) catIds.get(i)), (anime << 2) | key, byYear, seen);
        }
    }

    // flags: bit0 = serie, bit1 = metade (1 = animes), bit2 = categoria de anime
    static void addAnimeCategory(String action, int flags, HashMap byYear, HashSet seen) {
        try {
            String json = BB.api(action);
            if (json == null) return;
            JSONArray list = new JSONArray(json);
            int series = flags & 1, half = (flags >> 1) & 1, animeCategory = (flags >> 2) & 1;
            for (int i = 0, n = list.length(); i < n; i++) {
                JSONObject o = list.optJSONObject(i);
                if (o == null) continue;
                if ((flags & 8) == 0) {
                    // item e anime se a categoria for de anime ou se casar com o set do TMDB
                    int anime = animeCategory;
                    // Outside an anime category the TMDB set decides, and while animIds is null
                    // isAnime() is false, so every such item goes to half 0. An item is kept only
                    // when its flag equals the half being built, so items from anime categories
                    // land only in half 1.
                    if (anime == 0) anime = isAnime(o) ? 1 : 0;
                    if (anime != half) continue;
                }
                // makeCard() returns null for ids already in seen, so repeats are not bucketed.
                ContentItem ci = makeCard(o, series != 0, seen);
                if (ci != null) addByYear(byYear, o, ci);
            }
        } catch (Throwable ignore) {}
    }

    static boolean isAnime(JSONObject o) {
        HashSet ids = animIds;
        if (ids == null) return false;
        // Checks run in order: tmdb or tmdb_id as a "t" key, then the normalized name as an "n"
        // key, then prefixes.
        if (ids.contains("t" + o.optString("tmdb", "")) || ids.contains("t" + o.optString("tmdb_id", ""))) return true;
        String n = norm(o.optString("name"));
        if (n.length() == 0) return false;
        if (ids.contains("n" + n)) return true;
        // nome com cara de continuacao (filme, especial, ova, temporada): casa por prefixo
        if (o.optString("name").toLowerCase(Locale.ROOT)
                .matches(".*(:|\\s-\\s|filme|movie|especial|\\bova\\b|temporada|season).*")) {
            // Example: "Exemplo: Parte 2" normalizes to "exemploparte2"; the colon enables prefix
            // matching, and a stored prefix "exemplo" matches it.
            ArrayList prefixes = animePrefixes;
            if (prefixes != null) {
                for (int i = 0, size = prefixes.size(); i < size; i++) {
                    if (n.startsWith((String) prefixes.get(i))) return true;
                }
            }
        }
        return false;
    }

    /**
     * seen keys are "s" plus series_id and "m" plus stream_id, the same scheme match() uses; a
     * missing id reads as 0, so id-less items share one key and only the first is kept.
     */
    static ContentItem makeCard(JSONObject o, boolean series, HashSet seen) {
        String name = o.optString("name");
        if (series) {
            long sid = o.optLong("series_id");
            if (!seen.add("s" + sid)) return null; // uma vez por serie
            return LocalXtream.card(sid, name, o.optString("cover"),
                    "series:" + sid, ContentKind.SERIES);
        }
        long xid = o.optLong("stream_id");
        if (!seen.add("m" + xid)) return null;
        String cover = o.optString("stream_icon");
        String ext = o.optString("container_extension", "mp4");
        return LocalXtream.card(xid + 1000000000L, name, cover,
                Remote.movieBase() + xid + "." + ext, ContentKind.MOVIE);
    }

    // animes do TMDB (tv e filmes, original_language=ja): ids, nomes
    // normalizados e prefixos de nome
    public static void animeSet() {
        // Up to ten pages each of TV and movie results are gathered into one list; each result
        // adds a "t" key for its id, "n" keys for all four name fields, and prefixes taken from
        // name and original_name.
        if (animIds != null) return;
        HashSet ids = new HashSet();
        ArrayList arr = new ArrayList();
        ArrayList prefixes = new ArrayList();
        fetchN("tv", "with_genres=16&with_original_language=ja&sort_by=popularity.desc", arr, 10); // animes TV
        fetchN("movie", "with_genres=16&with_original_language=ja&sort_by=popularity.desc", arr, 10); // animes filmes
        int n = arr.size();
        if (n == 0) return; // nada baixado: nao cacheia (proxima tentativa refaz)
        for (int i = 0; i < n; i++) {
            ids.add("t" + ((JSONObject) arr.get(i)).optLong("id"));
            JSONObject r = (JSONObject) arr.get(i);
            addName(ids, r.optString("name"));
            addName(ids, r.optString("title"));
            addName(ids, r.optString("original_name"));
            addName(ids, r.optString("original_title"));
            addPrefix(prefixes, r.optString("name"));
            addPrefix(prefixes, r.optString("original_name"));
        }
        // animePrefixes is set before animIds, so whenever animIds is non-null the prefixes are
        // ready as well.
        animePrefixes = prefixes;
        animIds = ids;
    }

    static void addName(HashSet ids, String s) {
        // Empty normalized names are skipped, so a bare "n" key never enters the set.
        String nk = norm(s);
        if (nk.length() != 0) ids.add("n" + nk);
    }

    static void addPrefix(ArrayList prefixes, String s) {
        // Example: "Abc" normalizes to three characters and is dropped, while "Exemplo" (seven) is
        // kept once.
        String nk = norm(s);
        if (nk.length() >= 6 && !prefixes.contains(nk)) prefixes.add(nk); // evita prefixo curto demais
    }

    /**
     * Same paging and stop rules as fetch(), with the page limit passed in.
     */
    static void fetchN(String media, String query, ArrayList out, int pages) {
        if (query == null) return;
        for (int page = 1; page <= pages; page++) {
            try {
                String json = BB.get("https://api.themoviedb.org/3/discover/" + media
                        + "?api_key=" + KEY + "&language=pt-BR&" + query + "&page=" + page);
                if (json == null) return;
                JSONArray arr = new JSONObject(json).optJSONArray("results");
                if (arr == null) return;
                int n = arr.length();
                for (int i = 0; i < n; i++) {
                    JSONObject r = arr.optJSONObject(i);
                    if (r != null) out.add(r);
                }
                if (n < 20) return;
            } catch (Throwable ignore) { return; }
        }
    }

    static ArrayList flat(int group) {
        // Concatenates one half's year buckets into a single list; example: keys {2019, 0, 2023}
        // are ordered 2023, 2019, 0.
        HashMap groups = groups(group);
        ArrayList years = new ArrayList(groups.keySet());
        Collections.sort(years);
        Collections.reverse(years); // ano mais recente primeiro; sem ano (0) no fim
        ArrayList out = new ArrayList();
        for (int i = 0, n = years.size(); i < n; i++)
            out.addAll((ArrayList) groups.get(years.get(i)));
        return out;
    }

    static void addByYear(HashMap byYear, JSONObject o, ContentItem ci) {
        Integer k = Integer.valueOf(yearOf(o));
        ArrayList a = (ArrayList) byYear.get(k);
        // A bucket is created on first use; within a year, items keep the order they were added.
        if (a == null) {
            a = new ArrayList();
            byYear.put(k, a);
        }
        a.add(ci);
    }

    static int yearOf(JSONObject o) {
        // Example: an empty year with releaseDate "2021-03-04" gives 2021. If every field fails,
        // the name "Filme 1999 Remaster 2015" gives 2015, the last match, and a name with no match
        // leaves 0.
        int y = parseYear(o, "year");
        if (y == 0) y = parseYear(o, "releaseDate");
        if (y == 0) y = parseYear(o, "releasedate");
        if (y == 0) y = parseYear(o, "release_date");
        // fallback: ultimo ano que aparece no nome
        if (y == 0) {
            String n = o.optString("name", "");
            Matcher m = Pattern.compile("(19|20)\\d\\d").matcher(n);
            while (m.find()) y = Integer.parseInt(m.group());
        }
        return y;
    }

    static int parseYear(JSONObject o, String key) {
        String v = o.optString(key, "");
        // Only the first four characters count, and they must read 19xx or 20xx: "2019-05-01"
        // gives 2019, while "N/A" or "2x19" gives 0.
        if (v.length() >= 4) {
            String p = v.substring(0, 4);
            if (p.matches("(19|20)\\d\\d")) return Integer.parseInt(p);
        }
        return 0;
    }
}
