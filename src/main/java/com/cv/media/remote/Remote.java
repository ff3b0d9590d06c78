/*
 * Runs a remotely provisioned sign-in for the app. Each install has a random key and a
 * server-issued client id, both kept in shared preferences. A polling loop reports to a fixed
 * endpoint through call, and when the reply carries credentials it tries each listed server with
 * validate before marking the session ready. The static session fields are written by tasks on the
 * single IO thread and read on the main thread by the URL builders and the navigation helpers.
 * install must run first because it sets app and prefs and registers the callbacks. Resumed
 * activities then drive the poll loop, manual submits typed credentials, and logout wipes
 * everything.
 */
package com.cv.media.remote;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import protect.strings.runtime.core.codec.internal.StringDecoder;

/**
 * install registers one instance as the lifecycle callbacks; every other member is static, so the
 * session is shared by the whole process.
 */
public final class Remote implements Application.ActivityLifecycleCallbacks {

    /**
     * Stays null until install runs; install uses it as its run-once guard, and home passes it as
     * the package context for the class-name intent.
     */
    static Application app;
    /**
     * Holds the id, key, stored revision, notices and credential entries. call reads it without a
     * null check, so requests require install to have run; logout and newKey do check it.
     */
    static SharedPreferences prefs;

    static String BASE = StringDecoder.decode("ScKit-7ab4fa87207edbd1cadc4694ad67a6fd6748d2da056dbee2527cfb6859160f9a", "ScKit-bd52b51b78634161");

    /**
     * poll and manual do their network work on IO and reach activities only through posts to this
     * main-thread handler.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * With one worker thread, poll and manual tasks run one at a time in submission order; busy
     * also stops a second task from being queued while one is running.
     */
    static final ExecutorService IO = Executors.newSingleThreadExecutor();

    /**
     * A weak reference lets the resumed activity be collected after it goes away; onActivityPaused
     * resets it, and poll stops rescheduling while it is empty.
     */
    static WeakReference<Activity> top = new WeakReference<>(null);

    /**
     * state holds the last successful call response. ready becomes true only after a validated
     * server survives the recheck, and busy is true while a poll or manual task is queued or
     * running.
     */
    static volatile JSONObject state;
    static volatile boolean ready, busy;
    static volatile String server = "", user = "", password = "";
    static volatile String id = "", key = "";
    /**
     * fingerprint is the revision string of the credentials in use, and a mismatch starts a new
     * validation. It is not volatile and is written by IO tasks and by logout.
     */
    static String fingerprint = "";
    /**
     * Holds the last manual failure text. poll shows it when the account result is unknown, and
     * logout sets it to null, which the check in poll allows for.
     */
    static volatile String loginError = "";
    /**
     * Wall-clock milliseconds before which poll will not try validation again after a failure; 0
     * means no wait.
     */
    static long retryAfter;

    /**
     * synchronized plus the null check on app make repeat calls no-ops, so the callbacks are
     * registered only once.
     */
    public static synchronized void install(Application application) {
        if (app != null) return;
        app = application;
        prefs = application.getSharedPreferences(StringDecoder.decode("ScKit-5d48e8399d6aed92ad5b7170b5547d6a", "ScKit-bd52b51b78634161"), Context.MODE_PRIVATE);
        id = prefs.getString(StringDecoder.decode("ScRya-916zhp8v0a49olyp23jm61aq0pp197g1", "ScKit-bd52b51b78634161"), "");
        key = prefs.getString(StringDecoder.decode("ScKit-265050cfe6ece39a80a351528f8a63ac", "ScKit-bd52b51b78634161"), "");

        // Only a missing key is generated; a stored key is reused, so the install keeps the same
        // identity across restarts.
        if (key.isEmpty()) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns a signed byte such as -16 into 240 before formatting, so
                // no value is formatted as negative.
                builder.append(String.format(Locale.ROOT, StringDecoder.decode("ScKit-2757d815139914e61932de6e37c5e254", "ScKit-bd52b51b78634161"), bytes[i] & 0xff));
            }

            key = builder.toString();
            // commit writes synchronously, so the key is on disk before any request sends it.
            prefs.edit().putString(StringDecoder.decode("ScKit-265050cfe6ece39a80a351528f8a63ac", "ScKit-bd52b51b78634161"), key).commit();
        }

        application.registerActivityLifecycleCallbacks(new Remote());
    }

    /**
     * Returns an empty string until ready, so callers cannot build URLs from stale or blank
     * credentials. user and password are URI-encoded; a password "a b" goes in as "a%20b".
     */
    public static String apiBase() {
        return ready ? server + StringDecoder.decode("ScKqv-1dk233624387434la417ux2z579fm2r1ozk1o07788d01j263j4t72dt6i138975", "ScKit-bd52b51b78634161") + Uri.encode(user) + StringDecoder.decode("ScYns-t92360irr50d9fenz2bm5w8n18d94ku4", "ScKit-bd52b51b78634161") + Uri.encode(password) + StringDecoder.decode("ScKit-e32082ef3dcd430785d09537cb1293b8", "ScKit-bd52b51b78634161") : "";
    }

    /**
     * Same rule as apiBase. The base is built from the same server and encoded credentials with
     * different decoded path pieces, and it is empty while not ready.
     */
    public static String movieBase() {
        return ready ? server + StringDecoder.decode("ScCho-pnsfh79m034oz2k53x46i36g4k28jn7w", "ScKit-f5c6bbf1b47d68c3") + Uri.encode(user) + StringDecoder.decode("ScNsi-p95i4oj107z0lf28068907k4f9av8fr0", "ScKit-f5c6bbf1b47d68c3") + Uri.encode(password) + StringDecoder.decode("ScNsi-p95i4oj107z0lf28068907k4f9av8fr0", "ScKit-f5c6bbf1b47d68c3") : "";
    }

    public static String seriesBase() {
        return ready ? server + StringDecoder.decode("ScKit-1ab0704037824b24c4915454ead4220d", "ScKit-f5c6bbf1b47d68c3") + Uri.encode(user) + StringDecoder.decode("ScNsi-p95i4oj107z0lf28068907k4f9av8fr0", "ScKit-f5c6bbf1b47d68c3") + Uri.encode(password) + StringDecoder.decode("ScNsi-p95i4oj107z0lf28068907k4f9av8fr0", "ScKit-f5c6bbf1b47d68c3") : "";
    }

    public static String host() {
        return ready ? server : "";
    }

    /**
     * Performs a GET through request and returns the body, or null on any failure, so callers must
     * handle null. The two query parameters are read only to label the log lines; a missing first
     * parameter falls back to a decoded default.
     */
    public static String catalogRequest(final String url) {
        final String took = StringDecoder.decode("ScKit-89a9d6dd0ffd2b5c31c9f216942bdda2", "ScKit-bd52b51b78634161");
        // elapsedRealtime is monotonic, so the logged duration is not skewed if the wall clock
        // changes mid-request.
        final long started = SystemClock.elapsedRealtime();
        String target = Uri.parse(url).getQueryParameter(StringDecoder.decode("ScKit-7a9785a6ea5ead86f88911860c684a72", "ScKit-bd52b51b78634161"));
        if (target == null) target = StringDecoder.decode("ScKit-544fe4557d881ddc08f4aa9c6f8aebc3", "ScKit-bd52b51b78634161");
        final String params = Uri.parse(url).getQueryParameter(StringDecoder.decode("ScKit-997fd0e059174c45dfaf804cd8daf29b", "ScKit-bd52b51b78634161"));
        // The second parameter is appended to the label only when present, so its absence changes
        // nothing but the log text.
        if (params != null) target = target + StringDecoder.decode("ScKit-5d23c877eba164119675d95fa6dd927f", "ScKit-bd52b51b78634161") + params;
        final String tag = StringDecoder.decode("ScIcj-9jnssh7475b13w1o2485md4b1v205z7o", "ScKit-bd52b51b78634161");
        Log.i(tag, StringDecoder.decode("ScKit-4c3b8d8794fc721cc60826818f5091a1", "ScKit-bd52b51b78634161") + target);

        try {
            // A null body makes request use a plain GET.
            final String body = request(url, null);
            Log.i(tag, StringDecoder.decode("ScKit-46de78796c28d8ded31a8f9b748c87d5", "ScKit-bd52b51b78634161") + target + StringDecoder.decode("ScKit-95200ca20beaa937265f37241ca34ce9", "ScKit-bd52b51b78634161") + body.length() + took + (SystemClock.elapsedRealtime() - started));
            return body;
        } catch (final Exception e) {
            Log.w(tag, StringDecoder.decode("ScKit-e8327678005179e4ee46c0cf529992b3", "ScKit-bd52b51b78634161") + target + StringDecoder.decode("ScKit-32e429e831688e533b95f51f18f3bcbd", "ScKit-bd52b51b78634161") + e.getClass().getSimpleName() + took + (SystemClock.elapsedRealtime() - started));
            return null;
        }
    }

    /**
     * Adds the action, the current id and key, a decoded constant and the stored revision to the
     * request, then posts it to a fixed address. The passed object is modified in place, and a
     * null request starts from an empty object.
     */
    static JSONObject call(final String action, JSONObject request) throws Exception {
        if (request == null) request = new JSONObject();
        request.put(StringDecoder.decode("ScKit-7a9785a6ea5ead86f88911860c684a72", "ScKit-bd52b51b78634161"), action).put(StringDecoder.decode("ScRya-916zhp8v0a49olyp23jm61aq0pp197g1", "ScKit-bd52b51b78634161"), id).put(StringDecoder.decode("ScKit-265050cfe6ece39a80a351528f8a63ac", "ScKit-bd52b51b78634161"), key).put(StringDecoder.decode("ScKit-209951427dfbb780281160b181288307", "ScKit-bd52b51b78634161"), StringDecoder.decode("ScKit-923943a673c53d6c27bac29137d1259d", "ScKit-bd52b51b78634161"));
        // Sends 0 when no revision has been stored yet, such as right after install or after
        // logout clears prefs.
        request.put(StringDecoder.decode("ScKit-33546db5c1399d9cdb1b3a9bd08bf0d4", "ScKit-bd52b51b78634161"), prefs.getInt(StringDecoder.decode("ScKit-32ddf2bb3e0971fd4cb72883eebf388f", "ScKit-bd52b51b78634161"), 0));

        // A body that is not JSON throws from the constructor and reaches the caller like any
        // network error.
        final JSONObject response = new JSONObject(request(StringDecoder.decode("ScKit-7ab4fa87207edbd1cadc4694ad67a6fdd2a6228f58977dd7b69c95e203b398abe2ded55730af5ce98ab7c5a47da5c7b0", "ScKit-bd52b51b78634161"), request));
        // A response whose success flag is false or missing becomes an IOException carrying the
        // server's message or a decoded default, so callers only ever receive successful
        // responses.
        if (!response.optBoolean(StringDecoder.decode("ScKit-8ec5449f0d53162ffb5a6ed23a44c588", "ScKit-bd52b51b78634161"))) throw new IOException(response.optString(StringDecoder.decode("ScKit-0db55b70393bff2a95c1fa0cf8310936", "ScKit-bd52b51b78634161"), StringDecoder.decode("ScKit-7d82f553c9e7b1043d4fda96b1e352afa83a9e6a19e4b2f257b571d2f6954b98", "ScKit-bd52b51b78634161")));
        return response;
    }

    /**
     * Performs one HTTP exchange and returns the body as text. Any non-2xx status throws an
     * IOException that includes the status, and the connection is disconnected on every path
     * through the finally block.
     */
    public static String request(final String address, final JSONObject body) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // 7 s to connect and 12 s between reads; a timeout surfaces as an exception to the caller.
        connection.setConnectTimeout(7000);
        connection.setReadTimeout(12000);
        connection.setRequestProperty(StringDecoder.decode("ScKit-97fde2856ac3889066e3b48c1e58c21e", "ScKit-f5c6bbf1b47d68c3"), StringDecoder.decode("ScKit-55031ff385bc79a9072cf87796c61417", "ScKit-f5c6bbf1b47d68c3"));
        connection.setRequestProperty(StringDecoder.decode("ScKit-d762f8b62141a8fc30e7f1299adb4e3a", "ScKit-f5c6bbf1b47d68c3"), StringDecoder.decode("ScKit-a6c959a20bcc844850b13f288f3a1772ead1a1ea5a1fb40b851c3731fdf1e627", "ScKit-f5c6bbf1b47d68c3"));
        // Redirects are not followed, so a 301 or 302 lands outside 200..299 and throws instead of
        // being chased.
        connection.setInstanceFollowRedirects(false);

        final String charset = StringDecoder.decode("ScKit-e758f4e94bafecd1b5069dde6795051e", "ScKit-f5c6bbf1b47d68c3");

        try {
            if (body != null) {
                connection.setRequestMethod(StringDecoder.decode("ScKit-d59c5bc143b84b099a290918414e095f", "ScKit-f5c6bbf1b47d68c3"));
                connection.setDoOutput(true);
                connection.setRequestProperty(StringDecoder.decode("ScKit-4a9b8901296d9909d3f5e5ad312b5bc5", "ScKit-f5c6bbf1b47d68c3"), StringDecoder.decode("ScKit-a6c959a20bcc844850b13f288f3a1772ee5b6599267ba077ada9c7557802cce3", "ScKit-f5c6bbf1b47d68c3"));
                // The byte length of the encoded body, not its character count, is passed to
                // setFixedLengthStreamingMode, so multi-byte characters still match the declared
                // length.
                final byte[] bytes = body.toString().getBytes(charset);
                connection.setFixedLengthStreamingMode(bytes.length);

                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }

            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                String report = "";
                // The error body is read only for addresses starting with a decoded prefix; other
                // failures report just the status.
                if (address.startsWith(StringDecoder.decode("ScKit-cc790d4999f8f526af0d3e0d63089327d3f1c7b589aa8373d794a4af8d55924e", "ScKit-f5c6bbf1b47d68c3"))) {
                    try (InputStream input = connection.getErrorStream()) {
                        if (input != null) {
                            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            final byte[] chunk = new byte[1024];

                            // Reads at most 8192 bytes: each read asks for the smaller of 1024 and
                            // what is left, so at 7900 bytes it asks for 292.
                            while (bytes.size() < 8192) {
                                final int read = input.read(chunk, 0, Math.min(chunk.length, 8192 - bytes.size()));
                                if (read == -1) break;
                                bytes.write(chunk, 0, read);
                            }

                            // Any failure while reading or parsing the error body is swallowed
                            // below, so the status is still reported with an empty report.
                            report = new JSONObject(bytes.toString(charset)).optString(StringDecoder.decode("ScKit-65180c9676c6cc52a1ef7f547bebdc08", "ScKit-f5c6bbf1b47d68c3"), "");
                        }
                    } catch (final Exception ignored) {
                    }
                }

                throw new IOException(StringDecoder.decode("ScKit-86fd5a468c3c9f718e5e16018c3c2023", "ScKit-f5c6bbf1b47d68c3") + status + (report.isEmpty() ? "" : StringDecoder.decode("ScKit-5efe9aa41a1573a962024abed97d397f", "ScKit-f5c6bbf1b47d68c3") + report));
            }

            // The success body is gathered fully in memory before decoding, so a partial read
            // never reaches the caller.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                final byte[] chunk = new byte[16384];
                int read;

                while ((read = input.read(chunk)) != -1) {
                    bytes.write(chunk, 0, read);
                    // The cap is 80 × 1024 × 1024 = 83,886,080 bytes. It is checked after each
                    // write, so the buffer can pass it by up to one 16,384-byte chunk before
                    // throwing.
                    if (bytes.size() > 80 * 1024 * 1024) {
                        throw new IOException(StringDecoder.decode("ScKit-f4a67c21cf10f2b3501b5bab7c73d2a32b025458e755afbb9361dc7a6d39b031", "ScKit-f5c6bbf1b47d68c3"));
                    }
                }
            }

            return bytes.toString(charset);
        } finally {
            // Runs even when a status or size check throws, releasing the connection either way.
            connection.disconnect();
        }
    }

    /**
     * Can be called from the IO thread because it posts to the main thread; the text is shown only
     * if the top activity is Login and is dropped otherwise.
     */
    static void message(final String text) {
        MAIN.post(() -> {
            final Activity activity = top.get();
            if (activity instanceof Login) ((Login) activity).message(text);
        });
    }

    // Tries the candidate servers, the active one first, and returns the first that accepts the credentials.
    static String validate(final JSONArray candidates, final String active, final String user, final String password) throws Exception {
        // Names the field that holds a time in seconds, checked against the current time further
        // down.
        final String timeField = StringDecoder.decode("ScKit-eeaf95716f17625a967cfb054d21259d", "ScKit-f5c6bbf1b47d68c3");
        // Insertion order plus de-duplication: the active address is tried first, and each address
        // is tried once even if listed twice.
        final LinkedHashSet<String> checked = new LinkedHashSet<>();
        // A null or empty list fails before any request is made.
        if (candidates == null || candidates.length() == 0) {
            throw new IOException(StringDecoder.decode("ScKit-867dbfe736686fe23f96ffc8861de3c95131c397060dd3d60ebeeff513820d93b83f60496ec17a20654aad7367aa459b", "ScKit-f5c6bbf1b47d68c3"));
        }

        final String pattern = StringDecoder.decode("ScKit-8411b33268dea5c3d9dd37e900a456a9", "ScKit-f5c6bbf1b47d68c3");
        final String addressField = StringDecoder.decode("ScAqa-n9i8m2151x4844n26738098l9v844l94", "ScKit-f5c6bbf1b47d68c3");

        for (int i = 0; i < candidates.length(); i++) {
            // A decoded pattern is stripped from each address before comparing. A candidate
            // without the address field throws here, outside the per-server try, which aborts
            // validate.
            final String next = candidates.getJSONObject(i).getString(addressField).replaceAll(pattern, "");
            // With candidates A, B, C and active B, this pass adds B, the next pass adds A and C,
            // and the try order is B, A, C. manual passes an empty active, so the list order
            // stands.
            if (next.equals(active)) checked.add(next);
        }

        for (int i = 0; i < candidates.length(); i++) {
            checked.add(candidates.getJSONObject(i).getString(addressField).replaceAll(pattern, ""));
        }

        int attempt = 0;
        for (final String server : checked) {
            attempt++;
            // Reports progress as the attempt number out of the set size, for example 2 of 3.
            message(StringDecoder.decode("ScKit-afa5765f891589bd4c98b4ca13099655299679b75d99655d753db4ee5e39ac7c", "ScKit-f5c6bbf1b47d68c3") + attempt + StringDecoder.decode("ScKit-babf457628de200479994f07ddbc6097", "ScKit-f5c6bbf1b47d68c3") + checked.size() + StringDecoder.decode("ScKit-e578fdf2f4bbef2d0c7d15359f931b50", "ScKit-f5c6bbf1b47d68c3"));

            try {
                // Each candidate gets a GET carrying the encoded credentials; only the nested
                // object from the reply is examined.
                final JSONObject info = new JSONObject(request(server + StringDecoder.decode("ScKjb-98o0fp7y2362n6d36zf9804q59410un4t6qb161nyws78ha7132fp054g311641r", "ScKit-f5c6bbf1b47d68c3") + Uri.encode(user) + StringDecoder.decode("ScCih-7tqhl9646xj74j8g449w64mi4rwd0ro6", "ScKit-f5c6bbf1b47d68c3") + Uri.encode(password), null)).optJSONObject(StringDecoder.decode("ScKit-1d5848f4551569605bbb5d15da137049", "ScKit-f5c6bbf1b47d68c3"));
                // Skips the server if the nested object is missing, if its integer field is not 1,
                // or if its string field differs from a decoded constant, ignoring case.
                if (info == null || info.optInt(StringDecoder.decode("ScKit-9c41d9d8f2d4990d0b5f07bb5c3e0501", "ScKit-f5c6bbf1b47d68c3")) != 1 || !StringDecoder.decode("ScKit-e21f393a54c943d740b2ad0b69d6b1c4", "ScKit-f5c6bbf1b47d68c3").equalsIgnoreCase(info.optString(StringDecoder.decode("ScKit-f14e4c3b2fa2b592f047193f2c2c964d", "ScKit-f5c6bbf1b47d68c3")))) continue;

                // A set time in seconds that has already passed rules the server out.
                if (info.optLong(timeField, 0) != 0 && info.optLong(timeField) <= System.currentTimeMillis() / 1000) {
                    continue;
                }

                return server;
            } catch (final Exception ignored) {
            }
        }

        // Reached only when every candidate was skipped or failed.
        throw new IOException(StringDecoder.decode("ScKit-354d7fccbc43addce33ff75140f5f36f23819da48f930583e14b0eb5d4812151b2c9bd2937fd8eaaf6a342ff406d662e8b20bb341ef009cf7e83a01fd078865909c70ef5ea0823204d5b5402f24691b7", "ScKit-f5c6bbf1b47d68c3"));
    }

    /**
     * One shared Runnable lets removeCallbacks(POLL) cancel pending posts; a fresh lambda at each
     * post could not be removed.
     */
    static final Runnable POLL = () -> poll();

    /**
     * Runs on the main thread via MAIN. It sets busy before handing work to IO, so a second posted
     * poll waits a second instead of queuing a duplicate request.
     */
    static void poll() {
        if (top.get() == null) return;
        if (busy) {
            MAIN.postDelayed(POLL, 1000);
            return;
        }
        busy = true;

        IO.execute(() -> {
            final String expected = StringDecoder.decode("ScKit-5b270e15f539551408de928eaf84aa4d", "ScKit-bd52b51b78634161");
            final String extraKey = StringDecoder.decode("ScKit-25127919ef95acfd49f634eb837b0230", "ScKit-bd52b51b78634161");
            final String noticesField = StringDecoder.decode("ScKit-b0d27316c1c994227aee65f30b6fd80a", "ScKit-bd52b51b78634161");
            final String clientIdField = StringDecoder.decode("ScRya-916zhp8v0a49olyp23jm61aq0pp197g1", "ScKit-bd52b51b78634161");
            final String fingerprintField = StringDecoder.decode("ScKit-ed839c5557fce7c5fea4979eb9db9b6c", "ScKit-bd52b51b78634161");
            final String passwordField = StringDecoder.decode("ScHfg-14kf60d4u4329lz248v19g060n85y7er", "ScKit-bd52b51b78634161");
            final String userField = StringDecoder.decode("ScKit-fb786177170e52c239dc472df32a2beb", "ScKit-bd52b51b78634161");

            try {
                final String checkAction = StringDecoder.decode("ScKit-f441e9767e57414e482974acf21cdc2b", "ScKit-bd52b51b78634161");
                // With no id yet it sends the action that manual names registerAction; otherwise
                // it sends the check action.
                final JSONObject status = call(id.isEmpty() ? StringDecoder.decode("ScNgt-d14ar7s221nf8084718rg56854z48ov8", "ScKit-bd52b51b78634161") : checkAction, null);
                // The returned id is stored on every successful call, so a new id from the server
                // replaces the old one.
                id = status.getString(clientIdField);
                prefs.edit().putString(clientIdField, id).apply();
                state = status;
                final JSONArray notices = status.optJSONArray(noticesField);

                // Notices are saved before the re-render is posted, so Notifications reads the
                // fresh list from prefs.
                if (notices != null) {
                    prefs.edit().putString(noticesField, notices.toString()).apply();
                    MAIN.post(() -> {
                        final Activity activity = top.get();
                        if (activity instanceof Notifications) ((Notifications) activity).render();
                    });
                }

                // Login is refreshed after every successful call, whatever the result.
                MAIN.post(() -> {
                    final Activity activity = top.get();
                    if (activity instanceof Login) ((Login) activity).refresh();
                });

                final String result = status.optString(checkAction);
                final String revisionKey = StringDecoder.decode("ScKit-32ddf2bb3e0971fd4cb72883eebf388f", "ScKit-bd52b51b78634161"), revisionField = StringDecoder.decode("ScTgu-n28c5658sk8306x6l7d425306io2089o", "ScKit-bd52b51b78634161");
                // Any result other than the expected value ends the session. The stored credential
                // entries are removed, the server's revision is stored, and a decoded text is
                // shown for each of two known results, otherwise loginError or a default.
                if (!expected.equals(result)) {
                    final boolean wasReady = ready;
                    ready = false;
                    password = user = server = fingerprint = "";
                    retryAfter = 0;
                    prefs.edit().putInt(revisionKey, status.optInt(revisionField)).remove(extraKey).remove(userField).remove(passwordField).apply();
                    // Only a session that was ready is torn down and sent to Login, so repeated
                    // polls in this state do not restart the Login screen every five seconds.
                    if (wasReady) {
                        resetCatalog();
                        MAIN.post(() -> openLogin(top.get()));
                    }

                    message(StringDecoder.decode("ScKit-2839463874ce84f93951907b3f805173", "ScKit-bd52b51b78634161").equals(result) ? StringDecoder.decode("ScKit-44fb15d1fa357748d096e775f6795925879b4e07abdddc4f6511162787efed3be032dc60cd64d51f96550d88ed910b50", "ScKit-bd52b51b78634161") :
                        StringDecoder.decode("ScKit-88e2928bd3e4617465eb8250de333ec3", "ScKit-bd52b51b78634161").equals(result) ? StringDecoder.decode("ScKit-e445eb54cb5e1a96faf0f238baa8b91ae3ca4e855d4ce1f8eb0c4cbddfed12f206f77d314022bf66c3ff7dc1ebc3117d", "ScKit-f5c6bbf1b47d68c3") :
                        loginError != null && !loginError.isEmpty() ? loginError : StringDecoder.decode("ScKit-73864e91cf0b7374ce3d1bcc6febac3a8ab0cc9037f8604534feaa405c737e5c99726d14b93547837506c7b0f61cc3c5", "ScKit-f5c6bbf1b47d68c3"));
                    return;
                }

                final JSONObject auth = status.getJSONObject(StringDecoder.decode("ScKit-59d77237889ebf0984727beb3f1746d8", "ScKit-f5c6bbf1b47d68c3"));
                // Joins the revision number and the fingerprint field with a decoded separator. A
                // change in either differs from the stored fingerprint and triggers validation.
                final String revision = status.optInt(revisionField) + StringDecoder.decode("ScKit-0c9669f63efcfda291cca06a063a200e", "ScKit-f5c6bbf1b47d68c3") + status.optString(fingerprintField);

                // Within the minute after a failed validation this branch is skipped even if the
                // revision changed.
                if (!revision.equals(fingerprint) && System.currentTimeMillis() > retryAfter) {
                    final boolean wasReady = ready;
                    ready = false;
                    // The old session is dropped before validating, so the URL builders return
                    // empty strings while new servers are tried.
                    if (wasReady) {
                        resetCatalog();
                        MAIN.post(() -> openLogin(top.get()));
                    }

                    try {
                        final String username = auth.getString(userField);
                        final String secret = auth.getString(passwordField);
                        // Copies the received credentials into the Login fields before validation,
                        // which can take several network round trips.
                        MAIN.post(() -> {
                            final Activity activity = top.get();
                            if (activity instanceof Login) ((Login) activity).fill(username, secret);
                        });

                        // The auth object's address is passed as the active server, so it is tried
                        // first.
                        final String verified = validate(status.optJSONArray(StringDecoder.decode("ScIqr-696620s3c3652p863021c42f3kd1743j", "ScKit-f5c6bbf1b47d68c3")), auth.optString(StringDecoder.decode("ScAqa-n9i8m2151x4844n26738098l9v844l94", "ScKit-f5c6bbf1b47d68c3")), username, secret);
                        final JSONObject recheck = call(checkAction, null);

                        // The account must not have changed while the servers were being tried.
                        if (expected.equals(recheck.optString(checkAction)) && recheck.optInt(revisionField) == status.optInt(revisionField) && recheck.optString(fingerprintField).equals(status.optString(fingerprintField))) {
                            server = verified;
                            user = username;
                            password = secret;
                            fingerprint = revision;
                            ready = true;
                            // Runs only after server, user, password and ready have been set just
                            // above.
                            Preload.run();
                            retryAfter = 0;
                            loginError = "";
                            prefs.edit().putInt(revisionKey, status.optInt(revisionField)).apply();
                            // Clears catalog data held for the previous server before the home
                            // screen opens.
                            resetCatalog();
                            MAIN.post(() -> home(top.get()));
                        }
                    } catch (final Exception e) {
                        // On failure the next attempt waits a minute: a failure at t ms allows a
                        // retry only after t + 60000.
                        retryAfter = System.currentTimeMillis() + 60000;
                        message(e.getMessage());
                    }
                } else if (ready) {
                    MAIN.post(() -> {
                        final Activity activity = top.get();
                        if (activity instanceof Login) home(activity);
                    });
                }
            } catch (final Exception e) {
                // An error whose message contains a decoded marker clears the session like an
                // inactive result does, but keeps the id and stores no revision.
                if (e.getMessage() != null && e.getMessage().contains(StringDecoder.decode("ScKit-e6f92f15e18aadd49a858f83e87449ba", "ScKit-f5c6bbf1b47d68c3"))) {
                    final boolean wasReady = ready;
                    ready = false;
                    password = user = server = fingerprint = "";
                    retryAfter = 0;
                    prefs.edit().remove(extraKey).remove(userField).remove(passwordField).apply();
                    if (wasReady) {
                        resetCatalog();
                        MAIN.post(() -> openLogin(top.get()));
                    }

                    message(StringDecoder.decode("ScKit-f084798cb59b1d2a4f29eafdcccc16e9eb2a686f711220745ff71273edd24337c4705ac2c2e3dbf48054bb3c6909999d", "ScKit-f5c6bbf1b47d68c3"));
                } else {
                    // Any other error only shows a message; the current session and ready flag are
                    // kept.
                    message(StringDecoder.decode("ScKit-3330a229e43ba29aaae13876ed2edb812da273653e21b9045300e5099541a89beaa5275b0419115fe388b27323c4801eead1a1ea5a1fb40b851c3731fdf1e627", "ScKit-f5c6bbf1b47d68c3"));
                }
            } finally {
                // busy is cleared in finally, so the loop continues after success, early return or
                // error; the next poll comes five seconds later.
                busy = false;
                MAIN.postDelayed(POLL, 5000);
            }
        });
    }

    /**
     * Checks busy and the inputs on the calling thread, then does all network work on IO.
     */
    static void manual(final String user, final String password) {
        Log.i(StringDecoder.decode("ScKit-f0c74c42d12fe9d54ad47bb59a17ddf4", "ScKit-f5c6bbf1b47d68c3"), StringDecoder.decode("ScKit-d1a071cf35696e1eb580c5095c2b45e3", "ScKit-f5c6bbf1b47d68c3"));
        if (busy) {
            message(StringDecoder.decode("ScKit-7e5b1b7e4eee1a59c6c7534f658a3fd80fbee0abb0e53d07c6cb4d6f27e13c7c9eeb6a9f04f393e2ebc9882ab0f18a59", "ScKit-f5c6bbf1b47d68c3"));
            return;
        }
        // The user is trimmed but the password is not, so a user of "  " is rejected and a
        // password of " " is accepted.
        if (user.trim().isEmpty() || password.isEmpty()) {
            message(StringDecoder.decode("ScKit-e82798217eda1eb9214814608ad7154da0e5016dbbbdbfe64e91f3a08c170ab9", "ScKit-f5c6bbf1b47d68c3"));
            return;
        }

        busy = true;
        loginError = "";
        // Cancels any pending poll so it cannot run between this check and the IO task; the
        // finally block posts it again.
        MAIN.removeCallbacks(POLL);
        IO.execute(() -> {
            final String revisionField = StringDecoder.decode("ScTgu-n28c5658sk8306x6l7d425306io2089o", "ScKit-bd52b51b78634161"), passwordField = StringDecoder.decode("ScHfg-14kf60d4u4329lz248v19g060n85y7er", "ScKit-bd52b51b78634161"), userField = StringDecoder.decode("ScKit-fb786177170e52c239dc472df32a2beb", "ScKit-bd52b51b78634161"), registerAction = StringDecoder.decode("ScNgt-d14ar7s221nf8084718rg56854z48ov8", "ScKit-bd52b51b78634161"), checkAction = StringDecoder.decode("ScKit-f441e9767e57414e482974acf21cdc2b", "ScKit-bd52b51b78634161"), clientIdField = StringDecoder.decode("ScRya-916zhp8v0a49olyp23jm61aq0pp197g1", "ScKit-bd52b51b78634161"), tag = StringDecoder.decode("ScIcj-9jnssh7475b13w1o2485md4b1v205z7o", "ScKit-bd52b51b78634161");
            try {
                JSONObject registered;

                try {
                    registered = call(id.isEmpty() ? registerAction : checkAction, null);
                } catch (Exception e) {
                    // Re-registration happens only when an id existed and the error message has a
                    // decoded marker. Other failures, or a failure while already registering,
                    // propagate to the outer catch.
                    if (id.isEmpty() || e.getMessage() == null || !e.getMessage().contains(StringDecoder.decode("ScKit-b70f1485c1b20df33a5134653cff1c20", "ScKit-bd52b51b78634161"))) throw e;
                    id = "";
                    ready = false;
                    Remote.password = Remote.user = server = fingerprint = "";
                    // Clears the id and stored credentials before registering again, so the new id
                    // replaces the old one.
                    prefs.edit().remove(clientIdField).remove(StringDecoder.decode("ScKit-25127919ef95acfd49f634eb837b0230", "ScKit-bd52b51b78634161")).remove(userField).remove(passwordField).apply();
                    registered = call(registerAction, null);
                }

                id = registered.getString(clientIdField);
                prefs.edit().putString(clientIdField, id).apply();
                state = registered;
                Log.i(tag, StringDecoder.decode("ScKit-e445b0c235f137de981dc33cd8a55b6afd021552cf1e1a4f5a754023ccd78e4a", "ScKit-bd52b51b78634161") + registered.optString(checkAction));

                // Passes an empty active address, so candidates are tried in list order.
                final String verified = validate(registered.optJSONArray(StringDecoder.decode("ScKit-3892fb865ed8183043fc515606fb4bc7", "ScKit-bd52b51b78634161")), "", user.trim(), password);
                Log.i(tag, StringDecoder.decode("ScKit-30348f652c3d3b629600281a27eef7f85cb249d563fabf6b3d0256d2165d1893", "ScKit-bd52b51b78634161"));

                // Sends the verified server, trimmed user, password and the registration's
                // revision; a rejection throws into the outer catch.
                call(StringDecoder.decode("ScFkp-55b006a4772f5308g87y1e7zk0e42dc5", "ScKit-bd52b51b78634161"), new JSONObject().put(StringDecoder.decode("ScXis-189925s844oxrz1io13s43htl59it4z8", "ScKit-bd52b51b78634161"), verified).put(userField, user.trim()).put(passwordField, password).put(revisionField, registered.optInt(revisionField)));
                Log.i(tag, StringDecoder.decode("ScKit-b22ded6ed9bc3e028c47a4a3e11173f7bdd83f1f3c8316cef3460fcf7f11e0be", "ScKit-bd52b51b78634161"));
                // manual does not set ready itself. Resetting retryAfter and fingerprint makes the
                // next poll see a revision mismatch and validate what the server now returns.
                retryAfter = 0;
                fingerprint = "";
                message(StringDecoder.decode("ScKit-fd5f75ce31c9951992a67b4e89626bea62f41ab63a6e7d5952fadbb18bd6b9b3932b447890dde1ea6a7164e85cfb7684", "ScKit-bd52b51b78634161"));
            } catch (final Exception e) {
                Log.w(tag, StringDecoder.decode("ScKit-b62b3a4e2c442d9c280d7d38b05825ba", "ScKit-bd52b51b78634161") + e.getClass().getSimpleName());
                // A null exception message falls back to a decoded default, so poll later finds a
                // non-empty loginError.
                loginError = e.getMessage() == null ? StringDecoder.decode("ScKit-c5c174b8acb6d6d47c4211d5bc28da3aaf376813dff22aee9afcb74d7f9c96780ab4b6c8cdfb65bc7b839674ec0ff36b", "ScKit-bd52b51b78634161") : e.getMessage();
                message(loginError);
            } finally {
                busy = false;
                // Posts the poll at once rather than after a delay, so the submitted credentials
                // are picked up immediately.
                MAIN.post(POLL);
            }
        });
    }

    /**
     * Does nothing while not ready. It starts a decoded class name in the app package on a cleared
     * task and finishes the caller; a start failure shows a message instead.
     */
    static void home(final Activity activity) {
        if (activity == null || !ready) return;

        try {
            final Intent intent = new Intent().setClassName(app, StringDecoder.decode("ScKit-2cc41b3ed5d599e021673e7e7821cc70b233ada3d99af933360d7e2644132076e1a53842cbf3436df7ae751c9256b177", "ScKit-bd52b51b78634161"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } catch (final Exception e) {
            message(StringDecoder.decode("ScKit-c5c174b8acb6d6d47c4211d5bc28da3a42a75af257f00bd94a3c921ccc600b51dda9beeb78d04f08f66d66a81d66bb82", "ScKit-bd52b51b78634161"));
        }
    }

    /**
     * Skipped when there is no activity or it is already Login; the cleared task leaves Login as
     * the only screen.
     */
    static void openLogin(final Activity activity) {
        if (activity == null || activity instanceof Login) return;
        final Intent intent = new Intent(activity, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Walks the public fields of two decoded class names by reflection. Static maps are cleared in
     * place and static lists are set to null. One named field is nulled, and another has a decoded
     * no-argument method invoked before being nulled.
     */
    static void resetCatalog() {
        final String[] names = {StringDecoder.decode("ScKit-5dfe0668f1124665a37827b1337aa6c9d880f3e83a16a88546aff6a014367e9b", "ScKit-f5c6bbf1b47d68c3"), StringDecoder.decode("ScKit-5dfe0668f1124665a37827b1337aa6c9398f1f4721dd1349a0bf60e5de8c9a5b", "ScKit-f5c6bbf1b47d68c3")};

        for (final String name : names) {
            try {
                for (final Field field : Class.forName(name).getFields()) {
                    // Instance fields are skipped because field.get(null) needs a static field.
                    if (!Modifier.isStatic(field.getModifiers())) continue;
                    final Object value = field.get(null);
                    if (value instanceof Map) ((Map<?, ?>) value).clear();
                    else if (value instanceof List) field.set(null, null);
                    else if (field.getName().equals(StringDecoder.decode("ScKit-f7a27f61f3f4e645cfe359463df38a92", "ScKit-f5c6bbf1b47d68c3"))) field.set(null, null);
                    else if (field.getName().equals(StringDecoder.decode("ScKit-c16f972e408b4f525135c783e3f8c62c", "ScKit-f5c6bbf1b47d68c3")) && value != null) {
                        try {
                            value.getClass().getMethod(StringDecoder.decode("ScKit-ca48f0118b046afebb46af79e78ce1df", "ScKit-f5c6bbf1b47d68c3")).invoke(value);
                        } catch (Exception ignored) {
                        }
                        field.set(null, null);
                    }
                }
            } catch (final Exception ignored) {
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Looks two views up by resource name; when either is absent the null check leaves the
        // screen untouched.
        final Resources resources = activity.getResources();
        final String hiddenName = StringDecoder.decode("ScKit-f44232240c44d381d223c0093b985264", "ScKit-f5c6bbf1b47d68c3"), resourceType = StringDecoder.decode("ScKit-2883447c68d2d2f3ab9b91ebb0c1b62a", "ScKit-f5c6bbf1b47d68c3");
        final View hiddenView = activity.findViewById(resources.getIdentifier(hiddenName, resourceType, activity.getPackageName()));
        if (hiddenView != null) {
            hiddenView.setFocusable(false);
            hiddenView.setVisibility(View.GONE);
        }

        final String otherName = StringDecoder.decode("ScKit-0cbbdde34f8de86a84f87757baa75e69", "ScKit-f5c6bbf1b47d68c3");
        final View otherView = activity.findViewById(activity.getResources().getIdentifier(otherName, resourceType, activity.getPackageName()));
        if (otherView != null) otherView.setVisibility(View.GONE);

        // One activity class, matched by name, is swapped for Notifications and returns before top
        // is set, so it never becomes the tracked activity.
        if (activity.getClass().getName().equals(StringDecoder.decode("ScKit-5dfe0668f1124665a37827b1337aa6c9826b9966fff5e3b75d5c020ad179a3cf5206d34a02e0fb15823689483e90ed6c", "ScKit-f5c6bbf1b47d68c3"))) {
            activity.startActivity(new Intent(activity, Notifications.class));
            activity.finish();
            return;
        }

        top = new WeakReference<>(activity);

        // While not ready, any activity other than Login, or one whose class name ends with a
        // decoded suffix, is sent to Login and no poll is started.
        if (!(activity instanceof Login) && !ready && !activity.getClass().getName().endsWith(StringDecoder.decode("ScKit-04e5bf98bcf1390543b90c26b9b54435", "ScKit-f5c6bbf1b47d68c3"))) {
            openLogin(activity);
            return;
        }

        // Removing before posting leaves a single pending poll even when activities resume in
        // quick succession.
        MAIN.removeCallbacks(POLL);
        MAIN.post(POLL);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // top is cleared only if the paused activity is the tracked one; the pending poll is
        // cancelled either way, and the next resume posts it again.
        if (top.get() == activity) top = new WeakReference<>(null);
        MAIN.removeCallbacks(POLL);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle saved) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle saved) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Runs on the main thread and only while ready. Action 5 opens AccountInfo and any other value
     * opens Help; nothing happens if that screen is already on top.
     */
    public static void openInfo(final int action) {
        MAIN.post(() -> {
            final Activity activity = top.get();
            if (activity == null || !ready) return;
            final Class<?> target = action == 5 ? AccountInfo.class : Help.class;
            if (target.isInstance(activity)) return;
            activity.startActivity(new Intent(activity, target));
            // Only an InfoScreen is finished, so moving between info screens replaces the current
            // one instead of stacking it.
            if (activity instanceof InfoScreen) activity.finish();
        });
    }

    /**
     * Clears the in-memory session and every stored preference, including the id and key.
     * Throwable is caught, so openLogin is reached even if a step fails.
     */
    static void logout(final Activity activity) {
        try {
            ready = false;
            user = password = server = fingerprint = id = "";
            state = null;
            loginError = null;
            retryAfter = 0;
            if (prefs != null) prefs.edit().clear().commit();
            // Runs after the prefs are cleared, so the fresh key is the only one stored and the
            // next registration uses a new identity.
            newKey();
            resetCatalog();
        } catch (Throwable ignored) {
        }
        openLogin(activity);
    }

    /**
     * Generates the key the same way install does, 32 random bytes formatted one by one; it uses
     * its own decoded format and preference name, and commits synchronously when prefs exist.
     */
    static void newKey() {
        final byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) builder.append(String.format(Locale.ROOT, StringDecoder.decode("ScKit-629757bda95d5243da29e75d3a9808a7", "ScKit-f5c6bbf1b47d68c3"), bytes[i] & 0xff));
        key = builder.toString();
        if (prefs != null) prefs.edit().putString(StringDecoder.decode("ScKit-d6ff55d2ec7255c73f736e2ec1feca52", "ScKit-f5c6bbf1b47d68c3"), key).commit();
    }
}
