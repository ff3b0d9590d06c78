/*
 * Stand-in for TMDB (an outside web API that cannot be reached here): a small HTTP server on
 * 127.0.0.1 that answers the endpoints the code reads (search/movie, search/tv, discover/movie,
 * discover/tv, movie/{id}, tv/{id}, {movie,tv}/{id}/credits, person/{id} and its movie_credits and
 * tv_credits, found in the titles' cast and crew) from a small data file
 * (stubs/tmdb/data.json), searching and filtering it for real. It also answers the images
 * /t/p/{size}/{file} of each file the data names (poster_path, backdrop_path, profile_path) with a
 * plain PNG of one solid colour, made here, and 404 for any other file. The code's TMDB and image
 * bases are pointed at it by the system properties tmdb.api and tmdb.image, which BB.tmdb reads.
 */
package tmdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TmdbStandIn {
    private final JSONObject data;
    /** The image files the data names, e.g. /cidade.jpg. */
    private final Set<String> images = new HashSet<>();

    private TmdbStandIn(String text) throws JSONException {
        this.data = new JSONObject(text);
        Matcher m = Pattern.compile("\"(?:poster|backdrop|profile)_path\"\\s*:\\s*\"([^\"]+)\"").matcher(text);
        while (m.find()) images.add(m.group(1));
    }

    /** Serves the data file on a free loopback port; the base is http://127.0.0.1:PORT/3/. */
    public static HttpServer start(String dataFile) throws Exception {
        TmdbStandIn tmdb = new TmdbStandIn(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/3/", tmdb::handle);
        server.createContext("/t/p/", tmdb::image);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // No api key is checked here, and query parameters other than those read below, such as
        // language, are ignored; real TMDB answers 401 without a valid key and localises titles by
        // language.
        String[] path = exchange.getRequestURI().getPath().substring(3).split("/");
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JSONObject answer = null;
        try {
            if (path.length == 2 && path[0].equals("search")) {
                // Always page 1, because the page parameter is ignored for search here, while TMDB
                // pages search results just as it does discover.
                answer = page(search(path[1], q), 1);
            } else if (path.length == 2 && path[0].equals("discover")) {
                answer = page(discover(path[1], q), Integer.parseInt(q.getOrDefault("page", "1")));
            } else if (path.length >= 2 && (path[0].equals("movie") || path[0].equals("tv"))) {
                JSONObject item = find(path[0], Long.parseLong(path[1]));
                if (item != null && path.length == 2) answer = detail(item);
                if (item != null && path.length == 3 && path[2].equals("credits")) {
                    answer = new JSONObject().put("id", item.getLong("id"))
                            .put("cast", item.optJSONArray("cast")).put("crew", item.optJSONArray("crew"));
                }
            } else if (path.length >= 2 && path[0].equals("person")) {
                long id = Long.parseLong(path[1]);
                JSONObject person = find("person", id);
                if (person != null && path.length == 2) answer = person;
                if (person != null && path.length == 3 && path[2].matches("(movie|tv)_credits")) {
                    answer = credits(path[2].substring(0, path[2].indexOf('_')), id);
                }
            }
        } catch (Exception e) {
            answer = null;
        }
        byte[] body = (answer != null ? answer.toString()
                : "{\"status_message\":\"The resource you requested could not be found.\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** /t/p/{size}/{file}: a file the data names, as a 20x30 PNG of one dark colour of its own. */
    private void image(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(5).split("/", 2);
        if (path.length < 2 || !images.contains("/" + path[1])) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage png = new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB);
        // Whatever size the path names, the answer is the same 20x30 solid PNG, where TMDB serves
        // the real picture at that size.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 30; y++) png.setRGB(x, y, path[1].hashCode() & 0x7f7f7f);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ImageIO.write(png, "png", body);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
    }

    /** The titles whose cast or crew name the person, with the character or job. */
    private JSONObject credits(String media, long person) throws JSONException {
        JSONObject out = new JSONObject().put("id", person);
        for (String part : new String[]{"cast", "crew"}) {
            JSONArray list = new JSONArray();
            for (JSONObject item : all(media)) {
                JSONArray people = item.optJSONArray(part);
                for (int i = 0; people != null && i < people.length(); i++) {
                    JSONObject p = people.getJSONObject(i);
                    if (p.optLong("id") != person) continue;
                    JSONObject credit = brief(item);
                    if (p.has("character")) credit.put("character", p.get("character"));
                    if (p.has("job")) credit.put("job", p.get("job"));
                    list.put(credit);
                }
            }
            out.put(part, list);
        }
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private List<JSONObject> all(String media) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray items = data.optJSONArray(media);
        for (int i = 0; items != null && i < items.length(); i++) out.add(items.getJSONObject(i));
        return out;
    }

    private JSONObject find(String media, long id) throws JSONException {
        for (JSONObject item : all(media)) if (item.getLong("id") == id) return item;
        return null;
    }

    private static String norm(String s) {
        return Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

    private static String date(JSONObject item, String media, String key) {
        if (media.equals("movie")) return item.optString("release_date");
        if (key.startsWith("air_date") && item.has("last_air_date")) return item.optString("last_air_date");
        return item.optString("first_air_date");
    }

    private List<JSONObject> search(String media, Map<String, String> q) throws JSONException {
        String needle = norm(q.getOrDefault("query", "").trim());
        String year = q.get(media.equals("tv") ? "first_air_date_year" : "year");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : all(media)) {
            String name = media.equals("tv") ? "name" : "title", orig = "original_" + name;
            boolean hit = !needle.isEmpty() && (norm(item.optString(name)).contains(needle)
                    || norm(item.optString(orig)).contains(needle));
            if (hit && (year == null || date(item, media, "").startsWith(year))) out.add(item);
        }
        return out;
    }

    private List<JSONObject> discover(String media, Map<String, String> q) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : all(media)) {
            boolean keep = ids(item, "genre_ids", q.get("with_genres"), true)
                    && !ids(item, "genre_ids", q.get("without_genres"), false)
                    && ids(item, "providers", q.get("with_watch_providers"), true)
                    && !ids(item, "keywords", q.get("without_keywords"), false)
                    && (!q.containsKey("with_original_language")
                        || q.get("with_original_language").equals(item.optString("original_language")));
            for (Map.Entry<String, String> e : q.entrySet()) {
                String k = e.getKey();
                if (!k.endsWith(".gte") && !k.endsWith(".lte")) continue;
                String d = date(item, media, k);
                int c = d.compareTo(e.getValue());
                if (d.isEmpty() || (k.endsWith(".gte") ? c < 0 : c > 0)) keep = false;
            }
            if (keep) out.add(item);
        }
        // sort_by is ignored: results are always ordered by popularity, highest first, which is
        // only TMDB's default order.
        out.sort((a, b) -> Double.compare(b.optDouble("popularity"), a.optDouble("popularity")));
        return out;
    }

    /** With want true: no filter, or the item has all ("a,b") or any ("a|b") of the ids. With want false: it has any. */
    private static boolean ids(JSONObject item, String field, String filter, boolean want) throws JSONException {
        if (filter == null || filter.isEmpty()) return want;
        JSONArray has = item.optJSONArray(field);
        List<String> own = new ArrayList<>();
        for (int i = 0; has != null && i < has.length(); i++) own.add(has.get(i).toString());
        boolean and = want && filter.contains(","), found = and;
        for (String id : filter.split("[,|]")) found = and ? found && own.contains(id) : found || own.contains(id);
        return found;
    }

    private JSONObject page(List<JSONObject> items, int page) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * 20; i >= 0 && i < items.size() && i < page * 20; i++) results.put(brief(items.get(i)));
        return new JSONObject().put("page", page).put("results", results)
                .put("total_results", items.size()).put("total_pages", (items.size() + 19) / 20);
    }

    private static JSONObject brief(JSONObject item) throws JSONException {
        JSONObject out = new JSONObject(item.toString());
        for (String k : new String[]{"cast", "crew", "providers", "keywords"}) out.remove(k);
        return out;
    }

    private JSONObject detail(JSONObject item) throws JSONException {
        JSONObject out = brief(item);
        JSONArray genres = new JSONArray(), ids = item.optJSONArray("genre_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.get(i).toString();
            genres.put(new JSONObject().put("id", Integer.parseInt(id)).put("name", data.getJSONObject("genres").optString(id)));
        }
        return out.put("genres", genres);
    }
}
