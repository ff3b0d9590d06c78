/*
 * Loads a person's card and credits on an io thread and publishes them through LiveData. load
 * fetches the person first. It then fetches the movie credits and splits them into released and
 * upcoming by comparing each date with today's, and it puts all TV credits in one row. Each of the
 * three Row objects then posts its first page. Later loadMore calls post one more page of the
 * matching row, as a copy of the shown prefix together with whether that prefix covers every
 * entry.
 */
package com.cv.media.m.meta.vod.stars.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cv.media.c.server.model.ContentKind;
import com.cv.media.c.server.model.Meta;
import com.cv.media.lib.common_utils.viewmodel.BaseViewModel;
import com.cv.media.m.meta.local.xtream.BB;
import com.cv.media.m.meta.local.xtream.BBD;

import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import media.core.lib.app.data.model.PersonItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A person's page. People are TMDB people here (their ids come from TMDB credits, see
 * BBD.people), so the card and the credits come from TMDB: released movies, TV shows, and movies
 * not released yet (in development), newest first. Each row shows 20 more items per load; its end
 * flag turns true once all are shown. TMDB keeps no awards, so the award list is empty.
 */
public class StarsViewModel extends BaseViewModel {
    static final int PAGE = 20;
    public final MutableLiveData<PersonItem> person = new MutableLiveData<>();
    public final MutableLiveData<List<Meta>> movies = new MutableLiveData<>();
    public final MutableLiveData<List<Meta>> tvShows = new MutableLiveData<>();
    public final MutableLiveData<List<Meta>> inDevelopment = new MutableLiveData<>();
    public final MutableLiveData<Boolean> moviesEnd = new MutableLiveData<>();
    public final MutableLiveData<Boolean> tvShowsEnd = new MutableLiveData<>();
    public final MutableLiveData<Boolean> inDevelopmentEnd = new MutableLiveData<>();
    private final Row movieRow = new Row(movies, moviesEnd), tvRow = new Row(tvShows, tvShowsEnd),
            developmentRow = new Row(inDevelopment, inDevelopmentEnd);

    public StarsViewModel(@NonNull Application application) {
        super(application);
    }

    /** The credits of one row and how many of them are shown. */
    static final class Row {
        final List<Meta> all = new ArrayList<>();
        final MutableLiveData<List<Meta>> shown;
        final MutableLiveData<Boolean> end;
        /**
         * How many entries of all have been posted so far; 0 until the first call to more.
         */
        int count;

        Row(MutableLiveData<List<Meta>> shown, MutableLiveData<Boolean> end) {
            this.shown = shown;
            this.end = end;
        }

        /**
         * Synchronized so that the first page posted from load's io thread and a loadMore call
         * cannot both advance count from the same value.
         */
        synchronized void more() {
            // A row with no entries returns here on its first call, so its list and end flag are
            // never posted and stay unset.
            if (count >= all.size()) return;
            // Example: 45 entries give counts 20, 40 and then 45, with end posted as false, false
            // and true.
            count = Math.min(all.size(), count + PAGE);
            // Posts a copy, so observers never hold the live subList view of all.
            shown.postValue(new ArrayList<>(all.subList(0, count)));
            end.postValue(count >= all.size());
        }
    }

    public void load(final long personId) {
        setLoading(true);
        Schedulers.io().scheduleDirect(() -> {
            try {
                // tmdb gives null for a failed request or an unparsable body, and that is
                // published as a null person; the finally block still clears loading.
                JSONObject p = tmdb("person/" + personId);
                if (p == null) {
                    person.postValue(null);
                    return;
                }
                // A JSON null comes back from optString as the text "null", which is treated like
                // a missing photo.
                String photo = p.optString("profile_path", "");
                person.postValue(new PersonItem(personId, p.optString("name"),
                        photo.isEmpty() || "null".equals(photo) ? "" : "https://image.tmdb.org/t/p/w185" + photo,
                        p.optString("known_for_department"), p.optString("birthday"), p.optString("place_of_birth"),
                        p.optString("biography"), new HashSet<>()));
                // Dates are compared as yyyy-MM-dd text, whose string order matches date order,
                // against the device's current day.
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
                for (Map.Entry<Meta, String> credit : credits(tmdb("person/" + personId + "/movie_credits"), ContentKind.MOVIE).entrySet()) {
                    // An undated movie counts as in development, and a movie dated today counts as
                    // released.
                    boolean released = !credit.getValue().isEmpty() && credit.getValue().compareTo(today) <= 0;
                    (released ? movieRow : developmentRow).all.add(credit.getKey());
                }
                // TV credits are not split by date; all of them go to the TV row in sorted order.
                tvRow.all.addAll(credits(tmdb("person/" + personId + "/tv_credits"), ContentKind.SERIES).keySet());
                movieRow.more();
                tvRow.more();
                developmentRow.more();
            } finally {
                setLoading(false);
            }
        });
    }

    public void loadMoreMovies() {
        movieRow.more();
    }

    public void loadMoreTvShows() {
        tvRow.more();
    }

    public void loadMoreInDevelopment() {
        developmentRow.more();
    }

    /**
     * Builds the request from BBD's base address, key and language. A null response or a body that
     * is not a JSON object both give null.
     */
    private static JSONObject tmdb(String path) {
        String json = BB.get(BBD.TMDB + path + "?api_key=" + BBD.TMDBV3 + "&language=" + BBD.TMDBLANG);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** Cast and crew credits once each, newest first (undated ones first), with their dates. */
    private static Map<Meta, String> credits(JSONObject answer, ContentKind kind) {
        // Keyed by id so that a title found in both cast and crew, or under several crew jobs,
        // appears once with its first record, which is the cast one when present.
        Map<Long, JSONObject> byId = new LinkedHashMap<>();
        for (String part : new String[]{"cast", "crew"}) {
            // A null answer, or a missing array, contributes nothing, so the result is an empty
            // map.
            JSONArray list = answer == null ? null : answer.optJSONArray(part);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject c = list.optJSONObject(i);
                if (c != null) byId.putIfAbsent(c.optLong("id"), c);
            }
        }
        List<JSONObject> sorted = new ArrayList<>(byId.values());
        String dateKey = kind == ContentKind.MOVIE ? "release_date" : "first_air_date";
        // false sorts before true, so undated entries come first; dated ones follow in reverse
        // text order, newest first. Example: an undated title, then a later one, then an earlier
        // one.
        sorted.sort(Comparator.comparing((JSONObject c) -> !date(c, dateKey).isEmpty())
                .thenComparing(c -> date(c, dateKey), Comparator.reverseOrder()));
        // A LinkedHashMap keeps this sorted order, which load relies on when it appends entries to
        // the rows.
        Map<Meta, String> out = new LinkedHashMap<>();
        for (JSONObject c : sorted) {
            Meta meta = new Meta();
            meta.setMetaId(c.optLong("id"));
            meta.setMetaType(kind);
            meta.setTitle(c.optString(kind == ContentKind.MOVIE ? "title" : "name"));
            String poster = c.optString("poster_path", "");
            if (!poster.isEmpty() && !"null".equals(poster)) meta.setPoster("https://image.tmdb.org/t/p/w342" + poster);
            out.put(meta, date(c, dateKey));
        }
        return out;
    }

    private static String date(JSONObject c, String key) {
        String d = c.optString(key, "");
        // Maps both a missing key and a JSON null to the empty string.
        return "null".equals(d) ? "" : d;
    }
}
