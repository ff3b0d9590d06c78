package com.cv.media.meta.xtream;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.server.model.ContentKind;
import com.cv.media.m.meta.local.xtream.BB;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pôsteres TMDB de reserva para os itens do provedor, resolvidos por busca TMDB pt-BR.
 *
 * Chave #tmdbL4 = item legendado: o pôster baixado ganha a faixa "LEGENDADO".
 * Chave #tmdb  = item comum.
 */
public class BBP {

    /**
     * Appended to every search URL as the api_key query parameter.
     */
    private static final String KEY = "YOUR_TMDB_API_KEY";
    // chave do pôster -> tipo ("S"/"M") + título, usado na busca TMDB
    public static final ConcurrentHashMap<String, String> SEARCHES = new ConcurrentHashMap<>();
    // chave do pôster -> URL TMDB resolvida ("" = busca sem pôster)
    public static final ConcurrentHashMap<String, String> RESOLVED = new ConcurrentHashMap<>();
    // chave do item -> backdrop do destaque
    public static final ConcurrentHashMap<String, String> BACKDROPS = new ConcurrentHashMap<>();
    // category_ids das categorias legendadas + nomes limpos das streams nelas
    public static final ConcurrentHashMap<String, String> SUBTITLED_CATEGORIES = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, String> SUBTITLED_NAMES = new ConcurrentHashMap<>();

    /** Aprende, dos JSONs direto do provedor: (a) category_ids cujo nome é de legendados;
     *  (b) nomes limpos das streams nessas categorias. Alimenta isLeg() por lookup exato. */
    public static void api(String url, String body) {
        if (url == null || body == null) return;
        try {
            if (url.contains("_categories")) {
                JSONArray cats = new JSONArray(body);
                for (int i = 0, n = cats.length(); i < n; i++) {
                    JSONObject c = cats.optJSONObject(i);
                    // Case-insensitive substring match, so "Legendados" and "LEGENDA" both count.
                    if (c != null && c.optString("category_name").toLowerCase().contains("legend")) {
                        String cid = c.optString("category_id");
                        // SUBTITLED_CATEGORIES is used as a set: key and value are the same category_id.
                        SUBTITLED_CATEGORIES.put(cid, cid);
                    }
                }
            } else {
                int idx = url.indexOf("category_id=");
                if (idx < 0) return;
                // 12 is the length of "category_id=". For "...&category_id=57&page=2" this gives
                // "57" once the '&' tail is cut.
                String cid = url.substring(idx + 12);
                int amp = cid.indexOf("&");
                if (amp >= 0) cid = cid.substring(0, amp);
                // The category list has to be processed first. A stream list whose category is not
                // known yet is dropped, not kept for later.
                if (!SUBTITLED_CATEGORIES.containsKey(cid)) return; // só categorias legendadas
                JSONArray items = new JSONArray(body);
                for (int i = 0, n = items.length(); i < n; i++) {
                    JSONObject it = items.optJSONObject(i);
                    // Names go through dedupYear() so they match the cleaned titles card() passes to
                    // isLeg().
                    if (it != null) { String nm = dedupYear(it.optString("name")); SUBTITLED_NAMES.put(nm, nm); }
                }
            }
        } catch (Throwable ignore) { }
    }

    /** Desenha uma faixa com "LEGENDADO" na base do pôster. */
    public static byte[] band(byte[] jpeg) {
        android.graphics.Bitmap src = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Undecodable bytes give null, and wrap() then keeps the original image.
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        // The band is 9% of the height. For a 750 px poster, bh = 67.5 px.
        float bh = h * 0.09f;
        android.graphics.Canvas cv = new android.graphics.Canvas(out);
        // The source is scaled into the top 91% of the canvas, so the band sits below the art
        // instead of covering it.
        cv.drawBitmap(src, null, new android.graphics.RectF(0, 0, w, h - bh), new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
        android.graphics.Paint box = new android.graphics.Paint();
        box.setColor(0xFFED652B);
        cv.drawRect(0, h - bh, w, h, box);
        android.graphics.Paint tx = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        tx.setColor(0xFFFFFFFF); tx.setTypeface(android.graphics.Typeface.DEFAULT_BOLD); tx.setTextAlign(android.graphics.Paint.Align.CENTER);
        tx.setTextSize(bh * 0.55f);
        // ascent() is negative and descent() positive. Subtracting their mean puts the glyphs'
        // vertical centre in the middle of the band.
        float y = h - bh / 2f - (tx.ascent() + tx.descent()) / 2f;
        cv.drawText("LEGENDADO", w / 2f, y, tx);
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        // The output is always re-encoded as JPEG at quality 90, whatever the input format was.
        out.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, bos);
        src.recycle(); out.recycle();
        return bos.toByteArray();
    }

    /** Associa a chave do item a um valor de exibição (o backdrop TMDB do destaque, BBD.enrich). */
    public static void setBackdrop(ContentItem c, String backdrop) {
        if (c == null || backdrop == null || c.key == null) return;
        BACKDROPS.put(c.key, backdrop);
    }

    /** Valor de exibição mapeado para a chave (o backdrop do destaque); cai no próprio valor se não houver. */
    public static String hero(String raw) {
        if (raw == null) return raw;
        String mv = BACKDROPS.get(raw);
        return mv != null ? mv : raw;
    }

    /** Item é legendado? Nome limpo exato de uma categoria legendada do provedor,
     *  ou uma marca de legenda no título. */
    public static boolean isLeg(String rawTitle) {
        try {
            if (rawTitle == null) return false;
            // An exact match against names learned in api() is checked before the title markers.
            if (SUBTITLED_NAMES.containsKey(rawTitle)) return true;
            // Marcas aceitas: "[L]"/"[LEG]", "(L)"/"(LEG)", "legendad...", "LEG" como palavra,
            // o "L" sobrescrito (\u1d38) ou um "L" solto no fim do título.
            return rawTitle.matches("(?i).*(\\[\\s*l(eg)?\\s*\\]|\\(\\s*l(eg)?\\s*\\)|\\blegendad|\\bleg\\b|\\u1d38|[\\s\\-|]l\\s*$).*");
        } catch (Throwable t) { return false; }
    }

    /** Dedup de ano no título do provedor: "Melandru (2025) (2025)" (e "[2025] (2025)") → "(2025)". */
    public static String dedupYear(String s) {
        try {
            if (s == null) return null;
            // The backreference collapses only repeats of the same year. "X (2025) [2025]" → "X
            // (2025)", but "X (2024) (2025)" stays as it is. Only years 1900–2099 are matched.
            s = s.replaceAll("(\\s*[\\(\\[]((?:19|20)\\d\\d)[\\)\\]])(?:\\s*[\\(\\[]\\2[\\)\\]])+", "$1");
            // A bare year followed by the same year in brackets: "X 2025 (2025)" → "X (2025)".
            s = s.replaceAll("\\s+((?:19|20)\\d\\d)\\s*[\\(\\[]\\1[\\)\\]]", " ($1)");
            return s.trim();
        } catch (Throwable t) { return s; }
    }

    public static String reg(String rawTitle, String provPoster, ContentKind type) {
        try {
            // Null or very short posters are returned unchanged and never registered.
            if (rawTitle == null || provPoster == null || provPoster.length() < 4) return provPoster;
            String key = provPoster;
            // A key that is already tagged is not tagged again, so repeated calls keep a single
            // suffix.
            if (!key.contains("#tmdb")) {
                // The suffix makes the key differ from the real URL. url()/urlG() map it back, and
                // a subtitled and a plain copy of the same poster get separate cache entries.
                key += isLeg(rawTitle) ? "#tmdbL4" : "#tmdb";
            }
            // Any kind other than SERIES is searched as a movie.
            String v = (type == ContentKind.SERIES ? "S" : "M") + rawTitle;
            SEARCHES.put(key, v);
            return key;
        } catch (Throwable t) { return provPoster; }
    }

    /** key = tipo ("S"/"M") + título. Busca o pôster TMDB pelo título limpo.
     *  Se o filtro de ano não achou pôster, refaz a busca sem o filtro. */
    public static String resolve(String key) {
        // The key must be at least one character long. An empty key throws, and url() then falls
        // back to the key itself.
        String type = key.substring(0, 1);
        String name = key.substring(1);
        String year = null;
        // The first whole-word number from 1900 to 2099 is taken as the year, even when it belongs
        // to the title.
        java.util.regex.Matcher ym = java.util.regex.Pattern.compile("\\b(19|20)\\d\\d\\b").matcher(name);
        if (ym.find()) year = ym.group();

        // Nome limpo (tokens técnicos/idioma fora — só palavras inteiras, não por substring).
        String clean = name.replaceAll("\\s*[\\[\\(][^\\]\\)]*[\\]\\)]", "");
        clean = clean.replaceAll("(?i)\\b(4k|uhd|fhd|hd|sd|hdr|dual|dublado|legendado|leg|dub|nacional)\\b", "");
        clean = clean.replaceAll("[\\u02b0-\\u02ff\\u1d2c-\\u1dbf\\u2070-\\u209f]+", "");
        clean = clean.replaceAll("[\\s\\-|:]+$", "").trim();
        // "" means "no poster" and is cached by url() like a real result.
        if (clean.length() == 0) return "";

        String best = search(type, clean, year);
        // Filtro de ano pode matar o hit certo: refaz sem ele.
        if (year != null && best != null && best.length() == 0) {
            best = search(type, clean, null);
        }
        return best;
    }

    /** Busca TMDB pt-BR restrita a docs COM poster_path (evita pegar o primeiro resultado
     *  sem arte); varre só os 3 primeiros. "" = busca feita sem poster; null = falha na busca. */
    public static String search(String type, String clean, String year) {
        boolean tv = "S".equals(type);
        StringBuilder u = new StringBuilder("https://api.themoviedb.org/3/search/")
                .append(tv ? "tv" : "movie")
                .append("?api_key=").append(KEY)
                .append("&language=pt-BR&region=BR&include_adult=false&query=")
                .append(Uri.encode(clean));
        // TV searches filter on first-air year, movie searches on release year.
        if (year != null) u.append(tv ? "&first_air_date_year=" : "&year=").append(year);
        String r = BB.get(u.toString());
        if (r == null) return null;
        try {
            JSONArray res = new JSONObject(r).optJSONArray("results");
            if (res != null) {
                // Only the first three results are checked. Later results are ignored even when
                // they have a poster.
                for (int i = 0, n = Math.min(res.length(), 3); i < n; i++) {
                    JSONObject d = res.optJSONObject(i);
                    if (d == null) continue;
                    String pp = d.optString("poster_path", "");
                    // A JSON null poster_path comes back from optString as the text "null".
                    if (pp.length() >= 2 && !"null".equals(pp)) {
                        return "https://image.tmdb.org/t/p/w500" + pp;
                    }
                }
            }
            // No results, or none of the first three with a poster.
            return "";
        } catch (Throwable t) { return null; }
    }

    /** Resolve a chave registrada para a URL real do TMDB, com cache; senão devolve a própria chave. */
    public static String url(String provPoster) {
        try {
            if (provPoster == null) return null;
            String hit = RESOLVED.get(provPoster);
            // A cached "" means no poster was found, so the key itself is returned.
            if (hit != null) return hit.length() == 0 ? provPoster : hit;
            String key = SEARCHES.get(provPoster);
            if (key == null) return provPoster;
            String resolved = resolve(key);
            // Only non-null results are cached. Concurrent callers may each run resolve() for the
            // same key.
            if (resolved == null) return provPoster; // falha: não cacheia, tenta de novo
            RESOLVED.put(provPoster, resolved);
            return resolved.length() == 0 ? provPoster : resolved;
        } catch (Throwable t) { return provPoster; }
    }

    /** URL pra baixar: TMDB real se a chave resolveu; senão a URL original. */
    public static String urlG(GlideUrl gu) {
        try {
            String k = gu.getCacheKey();
            String r = url(k);
            // This is an identity check on purpose: url() returns its own argument on every
            // unresolved path, so any other reference is a resolved TMDB URL.
            if (r != k && r != null) return r;
        } catch (Throwable t) {}
        return gu.toStringUrl();
    }

    /** Legendado (chave #tmdbL4): desenha a faixa "LEGENDADO" no pôster assim que baixa. */
    public static java.io.InputStream wrap(GlideUrl gu, java.io.InputStream in) {
        if (gu == null || in == null) return in;
        try {
            // Only subtitled keys are buffered and re-encoded. Every other stream passes through
            // untouched.
            if (!gu.getCacheKey().endsWith("#tmdbL4")) return in;
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192]; int n;
            while ((n = in.read(buf)) >= 0) bos.write(buf, 0, n);
            byte[] b = bos.toByteArray();
            try { byte[] e = band(b); if (e != null) b = e; } catch (Throwable ige) {}
            return new java.io.ByteArrayInputStream(b);
        } catch (Throwable t) { return in; }
    }
}
