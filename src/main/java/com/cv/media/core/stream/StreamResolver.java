/*
 * resolve checks and trims the address, and fetches it only when its path, case ignored, ends in
 * .m3u8; the query string plays no part. Each #EXT-X-STREAM-INF tag is paired with the next
 * non-comment line, and the chosen address is kept in an immutable instance read by getBestUrl.
 */
package com.cv.media.core.stream;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a stream address. An HLS master playlist (.m3u8 with variant streams) resolves to its
 * variant of the highest bandwidth; any other address is its own best address.
 */
public final class StreamResolver {
    /**
     * The leading colon or comma keeps AVERAGE-BANDWIDTH, whose preceding character is a hyphen,
     * from matching.
     */
    private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");

    private final String bestUrl;

    private StreamResolver(String bestUrl) {
        this.bestUrl = bestUrl;
    }

    public String getBestUrl() {
        return bestUrl;
    }

    /** An absolute http(s), rtmp or rtsp address with a host. */
    public static boolean isValid(String url) {
        // Any exception, such as on a null url or an unparsable address, gives false; the scheme
        // check ignores case.
        try {
            URI uri = new URI(url.trim());
            return uri.getHost() != null && uri.getScheme() != null
                    && Arrays.asList("http", "https", "rtmp", "rtsp").contains(uri.getScheme().toLowerCase());
        } catch (Exception e) {
            return false;
        }
    }

    public static StreamResolver resolve(String url) throws Exception {
        if (!isValid(url)) throw new IllegalArgumentException("not a stream address: " + url);
        url = url.trim();
        if (!new URI(url).getPath().toLowerCase().endsWith(".m3u8")) return new StreamResolver(url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(7000);
        c.setReadTimeout(12000);
        String best = url;
        // rate is -1 while no variant tag waits for its address, so a media playlist's segment
        // lines are skipped and best stays the input address.
        long bestRate = -1, rate = -1;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    Matcher m = BANDWIDTH.matcher(line);
                    rate = m.find() ? Long.parseLong(m.group(1)) : 0;
                } else if (rate >= 0 && !line.isEmpty() && !line.startsWith("#")) {
                    if (rate > bestRate) {
                        bestRate = rate;
                        best = new URL(new URL(url), line).toString();
                    }
                    rate = -1;
                }
            }
        } finally {
            c.disconnect();
        }
        return new StreamResolver(best);
    }
}
