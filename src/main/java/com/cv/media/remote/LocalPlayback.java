/*
 * Tracks playback progress for the app's player and keeps a per-account watch history in
 * SharedPreferences, served back in the shapes the app's history screens expect. A play request
 * flows through capture, then attach, created and prepared, after which a five-second TICK calls
 * save until completed, stop or destroyed ends the session. All session state is static and
 * guarded by the class lock, and the app's own classes are reached by name through the reflection
 * helpers. Entries are JSON objects keyed by video id, stored as one JSON string per account hash,
 * and each successful write notifies live observers for that account.
 */
package com.cv.media.remote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalPlayback {
    /**
     * Bound to the main looper, so TICK and its saves run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * LiveData objects handed out by observe, keyed "namespace:finished:counter"; weak references
     * let an unused one be collected, after which observe builds a fresh one.
     */
    private static final Map<String, WeakReference<Object>> OBSERVERS = new HashMap<>();

    /**
     * Player reported by prepared; while it is null, save writes nothing.
     */
    private static Object player;
    /**
     * JSON entry for the playing title; persist replaces it with the saved copy, so after the
     * first save it carries a "position" key that prepared prefers.
     */
    private static JSONObject current;
    /**
     * Account hash fixed at attach, so later saves go to the account that started playback.
     */
    private static String activeNamespace;
    /**
     * Last URL segment kept by capture, or empty when that segment has other characters.
     */
    private static String pendingFile = "";
    /**
     * Play info waiting for attach; attach clears it, so one capture feeds one attach.
     */
    private static Object pending;
    /**
     * PlayInfo filled by attach; prepared reads its resume time.
     */
    private static Object active;
    /**
     * Host registered by created; prepared, completed and destroyed ignore calls from any other
     * host.
     */
    private static Object owner;
    /**
     * Last persisted position; save skips an unchanged one so a paused player does not rewrite
     * storage every tick, and -1 means nothing written this session.
     */
    private static long lastWritten = -1;
    /**
     * Set between seekTo in prepared and seeked, so save does not store the position reported
     * before the seek lands over the saved one.
     */
    private static boolean seekPending;
    /**
     * Saves, then reschedules itself every 5000 ms while a player is set; prepared starts it after
     * 1500 ms and stop, completed and attach remove it.
     */
    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            save();
            synchronized (LocalPlayback.class) {
                // The check runs under the class lock so it sees a player cleared by stop or
                // completed.
                if (player != null) MAIN.postDelayed(this, 5000);
            }
        }
    };

    private LocalPlayback() {
    }
    static Class<?> type(String className) throws Exception {
        return Class.forName(className);
    }
    /**
     * Finds a public method, inherited ones included, by exact parameter types, so primitives must
     * be passed as long.class, int.class and so on; invoke unboxes the values.
     */
    static Object call(Object target, String name,
            Class<?>[] types, Object... values) throws Exception {
        return target.getClass().getMethod(name, types).invoke(target, values);
    }
    static Object get(Object target, String name) throws Exception {
        return call(target, name, new Class<?>[0]);
    }
    static Object stat(String className, String name,
            Class<?>[] types, Object... values) throws Exception {
        return type(className).getMethod(name, types).invoke(null, values);
    }
    /**
     * Walks from the given class up through its superclasses, so a private field declared in a
     * parent is found; the first match wins and NoSuchFieldException follows only after every
     * class was tried.
     */
    static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> next = type; next != null; next = next.getSuperclass()) {
            try {
                Field field = next.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
    /**
     * Null becomes "", so the callers below can test with isEmpty.
     */
    static String string(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
    /**
     * Null and non-numbers give 0; decimals are truncated by longValue.
     */
    static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
    /**
     * Logs only the exception's class name, not its message.
     */
    static void error(String step, Throwable failure) {
        Log.e("MFC_LISTS", step + ": " + failure.getClass().getSimpleName());
    }

    /**
     * Failures are rethrown unchecked, so prefs and every storage call fail with
     * IllegalStateException when no context exists.
     */
    public static Context context() {
        try {
            return (Context) stat("com.cv.media.lib.common_utils.provider.AppContext", "getContext", new Class<?>[0]);
        } catch (Exception provisioningFailure) {
            throw new IllegalStateException("Application context unavailable",
                    provisioningFailure);
        }
    }

    public static String namespace() {
        try {
            Class<?> remote = type("com.cv.media.remote.Remote");
            if (!field(remote, "ready").getBoolean(null)) return null;
            String server = string(field(remote, "server").get(null));
            String user = string(field(remote, "user").get(null));
            if (server.isEmpty() || user.isEmpty()) return null;
            Object account = stat("com.cv.media.core.profile.ProfileSession", "getInstance", new Class<?>[0]);
            Object credential = field(account.getClass(), "currentProfile").get(account);
            if (credential == null) return null;
            String stable = server.replaceAll("/+$", "") + "|" + user
                    + "|" + get(account, "getAccountId") + "|" + get(account, "getSubAccountId");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(stable.getBytes("UTF-8"));
            StringBuilder value = new StringBuilder();
            // Masking with 0xff turns a signed byte into 0..255, so -1 prints as "ff" rather than
            // a sign-extended value.
            for (byte part : digest) value.append(String.format(Locale.ROOT, "%02x", part & 0xff));
            return value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One private preferences file holds every account's history, each under its namespace key.
     */
    static SharedPreferences prefs() {
        return context().getSharedPreferences("mfc_local_history_v1", Context.MODE_PRIVATE);
    }

    /**
     * A null host, a missing key (read as "{}") or unparsable JSON all give an empty object, so
     * readers see no history.
     */
    static JSONObject read(String host) {
        if (host == null) return new JSONObject();
        try {
            return new JSONObject(prefs().getString(host, "{}"));
        } catch (JSONException failure) {
            error("read", failure);
            return new JSONObject();
        }
    }

    /**
     * commit is synchronous and its false result becomes an exception, so persist, clear and
     * remove stop before updating lastWritten or notifying observers.
     */
    static void write(String host, JSONObject entries) {
        if (host == null) throw new IllegalStateException("Account unavailable");
        if (!prefs().edit().putString(host, entries.toString()).commit()) {
            throw new IllegalStateException("Could not save playback progress");
        }
    }

    /**
     * Saves any running playback first, then records the request for the next attach. A URL ending
     * in "/123.mkv" keeps "123.mkv"; a segment with spaces or other characters leaves the name
     * empty, and openHistory will then not reopen that entry.
     */
    public static synchronized void capture(Object info, String url) {
        save();
        pending = info;
        pendingFile = "";
        try {
            String name = Uri.parse(url).getLastPathSegment();
            if (name != null && name.matches("[A-Za-z0-9_.-]+")) pendingFile = name;
        } catch (Exception e) {
            error("capture", e);
        }
    }

    /**
     * Looks up a route in the static map U of BBD. Ids at or above 1,000,000,000 are looked up by
     * id alone; others first by "id:season:episode", such as "42:1:3", then by the episode id when
     * that is positive and differs from the episode number. No match or any failure gives null.
     */
    public static String resolve(Object playInfo) {
        try {
            long id = number(get(playInfo, "getVideoId"));
            Map<?, ?> routes = (Map<?, ?>) type("com.cv.media.m.meta.local.xtream.BBD")
                    .getField("U").get(null);
            if (id >= 1_000_000_000L) return (String) routes.get(String.valueOf(id));
            long season = number(get(playInfo, "getSeason"));
            long episode = number(get(playInfo, "getEpisode"));
            String key = id + ":" + season + ":" + episode;
            String route = (String) routes.get(key);
            if (route != null) return route;
            long episodeId = number(get(playInfo, "getEpisodeId"));
            return episodeId > 0 && episodeId != episode ? (String) routes.get(String.valueOf(episodeId)) : null;
        } catch (Exception e) {
            error("resolve", e);
            return null;
        }
    }

    /**
     * Acts only when capture left pending info. Copies ten properties into the player's PlayInfo,
     * choosing each setter by the getter's return type, then builds the entry; ids at or above
     * 1,000,000,000 are typed "MOVIE", others "SERIES". Tracking starts only for a positive id and
     * an available account, otherwise current and active stay null and nothing is saved.
     */
    public static synchronized void attach(Object playInfo) {
        if (pending == null) return;
        try {
            Object source = pending;
            pending = null;
            // The previous playback ends here, so one that is not tracked leaves nothing current.
            current = null;
            active = null;
            for (String name : new String[]{"VideoId", "VideoType", "EpisodeId",
                    "SeasonId", "Season", "Episode", "Rating", "Title",
                    "PosterUrl", "ResumeTime"}) {
                Method read = source.getClass().getMethod("get" + name);
                call(playInfo, "set" + name,
                        new Class<?>[]{read.getReturnType()}, read.invoke(source));
            }
            long id = number(get(source, "getVideoId"));
            if (id <= 0) return;
            JSONObject item = new JSONObject()
                    .put("id", id)
                    .put("title", string(get(source, "getTitle")))
                    .put("poster", string(get(source, "getPosterUrl")))
                    .put("type", id >= 1_000_000_000L ? "MOVIE" : "SERIES")
                    .put("episodeId", number(get(source, "getEpisodeId")))
                    .put("seasonId", number(get(source, "getSeasonId")))
                    .put("season", number(get(source, "getSeason")))
                    .put("episode", number(get(source, "getEpisode")))
                    .put("rating", get(source, "getRating"))
                    .put("file", pendingFile);
            String host = namespace();
            if (host == null) return;
            // The saved resume point applies only to the same episode id, season and episode; a
            // saved position of 600000 with finished 0 resumes at 600000 ms, while a finished
            // entry restarts at 0.
            JSONObject saved = read(host).optJSONObject(String.valueOf(id));
            if (saved != null && saved.optLong("episodeId") == item.optLong("episodeId")
                    && saved.optInt("season") == item.optInt("season")
                    && saved.optInt("episode") == item.optInt("episode")) {
                long resume = saved.optInt("finished") == 1 ? 0 : saved.optLong("position");
                call(playInfo, "setResumeTime", new Class<?>[]{long.class}, resume);
            }
            current = item;
            active = playInfo;
            activeNamespace = host;
            // Owner is cleared here, so created must run after attach or prepared ignores the
            // host.
            player = null;
            owner = null;
            seekPending = false;
            lastWritten = -1;
            // Cancels any tick left from the previous session.
            MAIN.removeCallbacks(TICK);
            Log.i("MFC_LISTS", "play id=" + id + " episode=" + item.optInt("episode")
                    + " resumeMs=" + get(playInfo, "getResumeTime"));
        } catch (Exception failure) {
            // Any failure clears the whole session so a half-built entry is never saved.
            pending = null;
            current = null;
            active = null;
            error("attach", failure);
        }
    }

    /**
     * Acts only for the host registered after attach, with a tracked title and a new player
     * instance. Saves the previous player, then takes the entry's saved position if any, else the
     * PlayInfo resume time. It seeks only when 0 < position < duration, e.g. 600000 in a 5400000
     * ms file; a position at or past the end plays from the start. The first tick is scheduled
     * whatever the seek outcome.
     */
    public static synchronized void prepared(Object host, Object mediaPlayer) {
        if (owner != host || active == null) return;
        if (current == null || player == mediaPlayer) return;
        save();
        player = mediaPlayer;
        seekPending = false;
        try {
            long position = current.has("position") ? current.optLong("position")
                    : number(get(active, "getResumeTime"));
            Class<?> playerType = type("tv.danmaku.ijk.media.player.IMediaPlayer");
            long duration = ((Number) playerType.getMethod("getDuration")
                    .invoke(mediaPlayer)).longValue();
            if (position > 0 && duration > position) {
                seekPending = true;
                // For an Activity host the long field J, reached through fields R then v, is set
                // to 0 before seeking; if that chain fails, the catch clears seekPending and no
                // seek happens.
                if (host instanceof Activity) {
                    Object activity = field(host.getClass(), "R").get(host);
                    Object referee = field(activity.getClass(), "v").get(activity);
                    field(referee.getClass(), "J").setLong(referee, 0);
                }
                playerType.getMethod("seekTo", long.class)
                        .invoke(mediaPlayer, position);
                Log.i("MFC_LISTS", "seek positionMs=" + position);
            }
        } catch (Exception failure) {
            seekPending = false;
            error("resume", failure);
        }
        MAIN.removeCallbacks(TICK);
        MAIN.postDelayed(TICK, 1500);
    }

    /**
     * Only the tracked player clears the flag, so a late callback from an older player cannot
     * re-enable saving early.
     */
    public static synchronized void seeked(Object mediaPlayer) {
        if (player == mediaPlayer) {
            seekPending = false;
            Log.i("MFC_LISTS", "seek complete");
        }
    }

    /**
     * Skips positions under one second, zero or unknown duration, positions more than 5 s past the
     * end and repeats of the last write. A position within 5 s of the end counts as finished: with
     * duration 5400000, 5396000 is finished and 5394000 is not.
     */
    public static synchronized void save() {
        if (player == null || current == null || activeNamespace == null || seekPending) return;
        try {
            Class<?> playerType = type("tv.danmaku.ijk.media.player.IMediaPlayer");
            long position = ((Number) playerType.getMethod("getCurrentPosition")
                    .invoke(player)).longValue();
            long duration = ((Number) playerType.getMethod("getDuration")
                    .invoke(player)).longValue();
            if (position < 1000 || duration <= 0 || position > duration + 5000
                    || position == lastWritten) return;
            persist(position, duration, position >= duration - 5000);
        } catch (Exception e) {
            error("save", e);
        }
    }

    private static void persist(long position, long duration,
            boolean finished) throws Exception {
        // Works on a copy, so current changes only after the write succeeds.
        JSONObject item = new JSONObject(current.toString());
        // Clamped because save accepts positions up to 5 s beyond the duration.
        item.put("position", Math.min(position, duration));
        item.put("duration", duration);
        item.put("updated", System.currentTimeMillis());
        item.put("finished", finished ? 1 : 0);
        JSONObject entries = read(activeNamespace);
        // Keyed by title id, so a new episode of a series replaces that series' earlier entry.
        entries.put(String.valueOf(item.getLong("id")), item);
        // Above 200 entries one entry with the smallest "updated" is dropped; entries without a
        // timestamp read as 0 and go first.
        if (entries.length() > 200) {
            Iterator<String> keys = entries.keys();
            String oldest = null;
            long oldestTime = Long.MAX_VALUE;
            while (keys.hasNext()) {
                String key = keys.next();
                long time = entries.optJSONObject(key).optLong("updated");
                if (time < oldestTime) {
                    oldestTime = time;
                    oldest = key;
                }
            }
            if (oldest != null) entries.remove(oldest);
        }
        write(activeNamespace, entries);
        lastWritten = position;
        current = item;
        publish(activeNamespace);
        Log.i("MFC_LISTS", "saved id=" + item.optLong("id")
                + " positionMs=" + position);
    }

    /**
     * Saves the final position, then ends the session but leaves owner set for the next playback
     * in the same host.
     */
    public static synchronized void stop() {
        save();
        MAIN.removeCallbacks(TICK);
        player = null;
        active = null;
        current = null;
    }

    /**
     * Must follow attach, which clears owner, for prepared to accept this host.
     */
    public static synchronized void created(Object host) {
        owner = host;
    }

    /**
     * Records the full duration as finished for the tracked host and player, then detaches the
     * player so ticks stop. A zero duration skips the write but still detaches; a thrown error
     * leaves the player attached.
     */
    public static synchronized void completed(Object host, Object mediaPlayer) {
        if (owner != host || player != mediaPlayer || current == null) return;
        try {
            Class<?> playerType = type("tv.danmaku.ijk.media.player.IMediaPlayer");
            long duration = ((Number) playerType.getMethod("getDuration")
                    .invoke(mediaPlayer)).longValue();
            if (duration > 0) persist(duration, duration, true);
            MAIN.removeCallbacks(TICK);
            player = null;
        } catch (Exception e) {
            error("complete", e);
        }
    }

    /**
     * Ends the session only for the registered host; destruction of any other host is ignored.
     */
    public static synchronized void destroyed(Object host) {
        if (owner == host) {
            stop();
            owner = null;
        }
    }

    /**
     * Builds a HistoryItem from an entry, taking account ids from the current profile session. The
     * poster fills both poster and backdrop, times are converted from ms to whole seconds (600999
     * ms gives 600) and the resource id is "local:" plus the id.
     */
    private static Object toRecord(JSONObject item) throws Exception {
        Object record = type("com.cv.media.core.dao.entity.HistoryItem").newInstance();
        Object account = stat("com.cv.media.core.profile.ProfileSession", "getInstance", new Class<?>[0]);
        call(record, "setAccountId", new Class<?>[]{long.class},
                number(get(account, "getAccountId")));
        call(record, "setSubAccountId", new Class<?>[]{long.class},
                number(get(account, "getSubAccountId")));
        call(record, "setMetaId", new Class<?>[]{long.class}, item.optLong("id"));
        for (String[] pair : new String[][]{{"Title", "title"},
                {"Poster", "poster"}, {"Backdrop", "poster"},
                {"VideoType", "type"}}) {
            call(record, "set" + pair[0], new Class<?>[]{String.class},
                    item.optString(pair[1]));
        }
        call(record, "setLinked", new Class<?>[]{int.class}, 1);
        call(record, "setPlayed", new Class<?>[]{int.class}, 1);
        call(record, "setSeasonNo", new Class<?>[]{long.class}, item.optLong("season"));
        call(record, "setEpisodeNo", new Class<?>[]{long.class}, item.optLong("episode"));
        call(record, "setCollectionTime", new Class<?>[]{int.class},
                (int) (item.optLong("position") / 1000));
        call(record, "setDuration", new Class<?>[]{int.class},
                (int) (item.optLong("duration") / 1000));
        call(record, "setPlayedTime", new Class<?>[]{long.class}, item.optLong("updated"));
        call(record, "setWatchStatus", new Class<?>[]{int.class}, item.optInt("finished"));
        call(record, "setRating", new Class<?>[]{double.class}, item.optDouble("rating", 0));
        call(record, "setResId", new Class<?>[]{String.class},
                "local:" + item.optLong("id"));
        return record;
    }

    public static Object just(Object value) throws Exception {
        return stat("io.reactivex.Observable", "just", new Class<?>[]{Object.class}, value);
    }

    /**
     * Logs and returns an error Observable so subscribers get onError; if Observable itself cannot
     * be reached the error is thrown instead.
     */
    private static Object failure(Exception error) {
        error("operation", error);
        try {
            return stat("io.reactivex.Observable", "error", new Class<?>[]{Throwable.class}, error);
        } catch (Exception wrapper) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * A null namespace reads as empty, so no account gives an empty list.
     */
    private static synchronized List<Object> listFor(int finished) throws Exception {
        return listFor(namespace(), finished);
    }

    /**
     * finished 0 or 1 filters on the flag and a negative value keeps all entries; results are
     * newest first by "updated".
     */
    private static List<Object> listFor(String host, int finished) throws Exception {
        JSONObject entries = read(host);
        ArrayList<JSONObject> items = new ArrayList<>();
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            JSONObject item = entries.optJSONObject(keys.next());
            if (item != null && (finished < 0
                    || item.optInt("finished") == finished)) items.add(item);
        }
        Collections.sort(items, (a, b) -> Long.compare(b.optLong("updated"),
                a.optLong("updated")));
        ArrayList<Object> records = new ArrayList<>();
        for (JSONObject item : items) records.add(toRecord(item));
        return records;
    }

    public static Object list(int finished) {
        try {
            return just(listFor(finished));
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * One-based pages of 50; page 0 or below is page 1 and a page past the end is empty. With 120
     * records, page 3 gives records 100 to 119.
     */
    public static Object pageItems(int page, int finished) {
        try {
            List<Object> records = listFor(finished);
            int safePage = Math.max(0, page - 1);
            int start = Math.min(records.size(), safePage * 50);
            int end = Math.min(records.size(), start + 50);
            return just(new ArrayList<>(records.subList(start, end)));
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * A missing entry becomes an error Observable rather than an empty result.
     */
    public static Object lookup(long id) {
        try {
            JSONObject item = read(namespace()).optJSONObject(String.valueOf(id));
            if (item == null) throw new IllegalStateException("No local history");
            return just(toRecord(item));
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Shares one MutableLiveData per account, filter and counter flag, holding the record list or
     * its size. It is rebuilt from storage when no holder kept it alive, a null account yields
     * keys starting "null", and failures are thrown rather than returned.
     */
    public static synchronized Object observe(int finished, boolean counter) {
        try {
            String host = namespace();
            String key = host + ":" + finished + ":" + counter;
            WeakReference<Object> existing = OBSERVERS.get(key);
            Object live = existing == null ? null : existing.get();
            if (live == null) {
                List<Object> records = listFor(finished);
                live = type("androidx.lifecycle.MutableLiveData")
                        .getConstructor(Object.class)
                        .newInstance(counter ? records.size() : records);
                OBSERVERS.put(key, new WeakReference<>(live));
            }
            return live;
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Pushes only when the written account is still the current one, refreshing the four observers
     * for finished 0 and 1 with and without counter; postValue hands the value to the main thread.
     */
    private static void publish(String host) {
        try {
            if (host == null || !host.equals(namespace())) return;
            for (int finished = 0; finished <= 1; finished++) {
                for (boolean counter : new boolean[]{false, true}) {
                    WeakReference<Object> ref = OBSERVERS.get(host + ":" + finished + ":" + counter);
                    Object observer = ref == null ? null : ref.get();
                    if (observer != null) {
                        List<Object> records = listFor(host, finished);
                        call(observer, "postValue", new Class<?>[]{Object.class},
                                counter ? records.size() : records);
                    }
                }
            }
        } catch (Exception failure) {
            error("notify", failure);
        }
    }

    /**
     * Removes entries whose flag matches, or all of them when finished is negative; keys are
     * gathered first so the JSON object is not changed while iterating. No account does nothing.
     */
    public static synchronized void clear(int finished) {
        try {
            String host = namespace();
            if (host == null) return;
            JSONObject entries = read(host);
            ArrayList<String> keys = new ArrayList<>();
            Iterator<String> all = entries.keys();
            while (all.hasNext()) {
                String key = all.next();
                if (finished < 0 || entries.optJSONObject(key).optInt("finished") == finished) {
                    keys.add(key);
                }
            }
            for (String key : keys) entries.remove(key);
            write(host, entries);
            publish(host);
        } catch (Exception e) {
            error("clear", e);
        }
    }

    /**
     * Pages use the caller's size, with sizes below 1 taken as 1. With 7 records, page 2 and size
     * 5, start is 5, end 7 and count 2.
     */
    public static Object history(int page, int pageSize, int finished) {
        try {
            List<Object> records = listFor(finished);
            int start = Math.min(records.size(), Math.max(0, page - 1) * Math.max(1, pageSize));
            int end = Math.min(records.size(), start + Math.max(1, pageSize));
            Object result = type("base.common.lib.api.net.response.ListResponse").getConstructor(
                    int.class, int.class, String.class).newInstance(0, 0, "");
            call(result, "setResult", new Class<?>[]{List.class},
                    new ArrayList<>(records.subList(start, end)));
            call(result, "setTotalCount", new Class<?>[]{int.class}, records.size());
            call(result, "setPageNo", new Class<?>[]{int.class}, page);
            call(result, "setCount", new Class<?>[]{int.class}, end - start);
            return just(result);
        } catch (Exception failure) {
            return failure(failure);
        }
    }

    /**
     * Returns a success response with an empty WatchStatusInfo; nothing is stored.
     */
    public static Object historyAck() {
        try {
            Object result = type("base.common.lib.api.net.response.ItemResponse").getConstructor(
                    int.class, int.class, String.class).newInstance(0, 0, "");
            Object payload = type("com.cv.media.core.profile.model.WatchStatusInfo").newInstance();
            call(result, "setResult", new Class<?>[]{Object.class}, payload);
            return just(result);
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Removing an id that is not stored still writes and reports success.
     */
    public static synchronized Object remove(long id) {
        try {
            String host = namespace();
            if (host == null) throw new IllegalStateException("Account unavailable");
            JSONObject entries = read(host);
            entries.remove(String.valueOf(id));
            write(host, entries);
            publish(host);
            return just(type("base.common.lib.api.net.response.ApiResponse")
                    .getConstructor(int.class, int.class, String.class)
                    .newInstance(0, 0, ""));
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Sets whether history exists and, when it does, the resume second (0 once finished), season
     * and episode; boxed parameter types are used because call matches setters by exact type.
     */
    public static synchronized void summary(long id, Object collection) {
        try {
            JSONObject item = read(namespace()).optJSONObject(String.valueOf(id));
            call(collection, "setHasHistoryed", new Class<?>[]{Boolean.class}, item != null);
            if (item != null) {
                call(collection, "setCollectionTime", new Class<?>[]{Integer.class},
                        item.optInt("finished") == 1 ? 0 : (int) (item.optLong("position") / 1000));
                call(collection, "setSeasonNo", new Class<?>[]{Integer.class}, item.optInt("season"));
                call(collection, "setEpisodeNo", new Class<?>[]{Integer.class}, item.optInt("episode"));
            }
        } catch (Exception e) {
            error("summary", e);
        }
    }

    /**
     * Handles the action only for the phase whose id is 9999990 and an entry with a stored file.
     * The base URL comes from Remote, movie or series by the same id threshold, and capture runs
     * before BB.play so the next attach tracks this playback. Returns false so the caller handles
     * the action itself when anything is missing or fails.
     */
    public static boolean openHistory(Object phase, Object action) {
        try {
            if (field(phase.getClass(), "id").getLong(phase) != 9_999_990L) return false;
            long id = field(action.getClass(), "id").getLong(action);
            JSONObject item = read(namespace()).optJSONObject(String.valueOf(id));
            if (item == null) return false;
            String file = item.optString("file");
            if (file.isEmpty()) return false;
            String base = string(stat("com.cv.media.remote.Remote",
                    id >= 1_000_000_000L ? "movieBase" : "seriesBase", new Class<?>[0]));
            if (base.isEmpty()) return false;
            Object request = type("com.cv.media.c.server.model.PlayInfo").newInstance();
            call(request, "setVideoId", new Class<?>[]{long.class}, id);
            call(request, "setVideoType", new Class<?>[]{String.class}, item.optString("type"));
            call(request, "setTitle", new Class<?>[]{String.class}, item.optString("title"));
            call(request, "setPosterUrl", new Class<?>[]{String.class}, item.optString("poster"));
            call(request, "setEpisodeId", new Class<?>[]{long.class}, item.optLong("episodeId"));
            call(request, "setSeasonId", new Class<?>[]{long.class}, item.optLong("seasonId"));
            call(request, "setSeason", new Class<?>[]{int.class}, item.optInt("season"));
            call(request, "setEpisode", new Class<?>[]{int.class}, item.optInt("episode"));
            capture(request, base + file);
            stat("com.cv.media.m.meta.local.xtream.BB", "play",
                    new Class<?>[]{String.class, String.class, String.class},
                    base + file, item.optString("title"), item.optString("poster"));
            return true;
        } catch (Exception failure) {
            error("open history", failure);
            return false;
        }
    }

    /**
     * Returns unfinished entries for the current account as raw JSON, newest first; on any failure
     * it returns what was gathered so far, possibly unsorted or empty.
     */
    public static List pending() {
        ArrayList<JSONObject> items = new ArrayList<>();
        try {
            JSONObject entries = read(namespace());
            Iterator<String> keys = entries.keys();
            while (keys.hasNext()) {
                JSONObject item = entries.optJSONObject(keys.next());
                if (item != null && item.optInt("finished") == 0) items.add(item);
            }
            Collections.sort(items, (a, b) -> Long.compare(b.optLong("updated"),
                    a.optLong("updated")));
        } catch (Throwable instantFailure) {
        }
        return items;
    }
}
