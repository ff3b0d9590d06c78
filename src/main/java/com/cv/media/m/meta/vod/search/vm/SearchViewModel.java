/*
 * Holds search state for a VOD screen and runs a keyword search against the stream catalogue.
 * search records the keyword and calls searchStreams, which on an IO thread fetches a JSON array
 * through BB.api, keeps entries whose name contains the keyword case-insensitively, turns up to
 * 150 of them into movie Metas and posts the list to streamResults on the main thread. The keyword
 * field is shared with that subscriber, so a result is posted only while its keyword is still the
 * latest one. metas is a second output, set empty by clearResults and filled by MetasSubscriber.
 */
package com.cv.media.m.meta.vod.search.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cv.media.c.server.model.ContentKind;
import com.cv.media.c.server.model.Meta;
import com.cv.media.lib.common_utils.viewmodel.BaseViewModel;
import com.cv.media.lib.imdb.model.SearchNewResult;
import com.cv.media.m.meta.local.xtream.BB;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import media.core.lib.app.data.repository.MetaRepository;
import media.core.lib.util.cache.CacheManager;

import base.common.lib.api.net.response.ListResponse;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewModel extends BaseViewModel {

    /**
     * Package-visible so MetasSubscriber can log under the same tag.
     */
    static String TAG = "SearchViewModel";

    private CacheManager cache;

    private String imdbId;
    private String imdbName;
    /**
     * Latest requested keyword; the stream subscriber compares its own keyword to this before
     * posting.
     */
    public String keyword = "";

    public MutableLiveData<List<Meta>> metas = new MutableLiveData<>();
    public MutableLiveData<List<Meta>> streamResults = new MutableLiveData<>();

    public SearchViewModel(Application application) {
        super(application);
    }

    public void init() {
        cache = CacheManager.getInstance();
    }

    /**
     * Posts an empty list, not null; null is what MetasSubscriber posts when a response has no
     * result or fails.
     */
    public void clearResults() {
        ArrayList<Meta> list = new ArrayList<>();
        metas.postValue(list);
    }

    /**
     * The keyword must be stored before the search starts, since the subscriber drops any result
     * whose keyword differs from this field.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        searchStreams(keyword);
    }

    private void searchStreams(final String keyword) {
        // The catalogue request and filtering run on the IO scheduler and results arrive on the
        // main thread; any exception thrown in apply, including JSON parsing or reflection errors,
        // ends the stream in onError.
        Observable.just(keyword)
                .flatMap(new Function<String, Observable<List<Meta>>>() {
                    public Observable<List<Meta>> fromResult(SearchNewResult result)
                            throws IllegalAccessException, NoSuchFieldException, JSONException {
                        return buildStreamResults(result);
                    }

                    @Override
                    public Observable<List<Meta>> apply(final String q)
                            throws IllegalAccessException, NoSuchFieldException, JSONException {
                        ArrayList<Meta> list = new ArrayList<>();
                        String needle = q.toLowerCase();
                        String getStreamsAction = "get_vod_streams" + "&category_id=";
                        // "get_vod_streams" is 15 characters, so this keeps just that action and
                        // drops the appended category parameter.
                        getStreamsAction = getStreamsAction.substring(0, 15);
                        String json = BB.api(getStreamsAction);
                        // A null reply or one that is not a JSON array yields an empty list rather
                        // than an error.
                        if (json == null || !json.startsWith("[")) {
                            return Observable.just(list);
                        }
                        JSONArray arr = new JSONArray(json);
                        int len = arr.length();
                        // Stops scanning once 150 matches are collected, even if more entries
                        // remain.
                        for (int i = 0; i < len && list.size() < 150; i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            // optJSONObject returns null for entries that are not objects; those
                            // are skipped.
                            if (obj == null) continue;
                            String name = obj.optString("name");
                            if (name == null) continue;
                            // Both sides are lower-cased, so "Batman" matches the keyword "bat";
                            // an empty keyword matches every object entry.
                            if (!name.toLowerCase().contains(needle)) continue;
                            long streamId = obj.optLong("stream_id");
                            Meta m = new Meta();
                            m.setTitle(name);
                            // Stream ids are shifted by one billion, so stream 42 becomes meta id
                            // 1000000042.
                            m.setMetaId(streamId + 1000000000L);
                            m.setMetaType(ContentKind.MOVIE);
                            String poster = obj.optString("stream_icon");
                            m.setBackgroundImage(poster);
                            m.setBackdrop(poster);
                            // set the poster field by reflection
                            Field f = m.getClass().getDeclaredField("poster");
                            // getDeclaredField only finds a field declared directly on Meta; if
                            // there is none, NoSuchFieldException makes the search end in onError.
                            f.setAccessible(true);
                            f.set(m, poster);
                            list.add(m);
                        }
                        return Observable.just(list);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Meta>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}
                    // Only the latest keyword's outcome is posted; an earlier search that ends later is dropped.
                    @Override public void onNext(List<Meta> metas) { if (keyword.equals(SearchViewModel.this.keyword)) streamResults.postValue(metas); }
                    @Override public void onError(Throwable e) { if (keyword.equals(SearchViewModel.this.keyword)) streamResults.postValue(null); }
                    @Override public void onComplete() {}
                });
    }

    /**
     * Fails at once when both imdbId and imdbName are null or empty; otherwise it queries the
     * repository and turns a null or empty result list into an error, so subscribers never receive
     * an empty list.
     */
    private Observable<List<com.cv.media.c.server.model.Meta>> fetchMetas() {
        if (TextUtils.isEmpty(imdbId) && TextUtils.isEmpty(imdbName)) {
            return Observable.error(new RuntimeException("imdb result is empty!"));
        } else {
            return MetaRepository.getInstance()
                    .searchByImdb(imdbId, imdbName, 0)
                    .map(new Function<ListResponse<Meta>, List<Meta>>() {
                        @Override
                        public List<Meta> apply(ListResponse<Meta> listResponse) {
                            List<Meta> result = listResponse.getResult();
                            if (result == null || result.size() <= 0) {
                                throw new RuntimeException("no meta message");
                            }
                            return result;
                        }
                    });
        }
    }

    /**
     * StringUtils.split drops empty tokens, so "/title/tt01/" splits into [title, tt01] and
     * returns "tt01"; input with at most one token is returned unchanged.
     */
    private String stripPath(String raw) {
        String[] split = StringUtils.split(raw, "/");
        if (split.length <= 1) return raw;
        return split[1];
    }

    /**
     * Runs the same scan, 150-match cap and Meta building as the search function, with the needle
     * taken from result.
     */
    private Observable<List<Meta>> buildStreamResults(SearchNewResult result)
            throws IllegalAccessException, NoSuchFieldException, JSONException {
        ArrayList<Meta> list = new ArrayList<>();
        String needle = ((String) (Object) result).toLowerCase();
        String getStreamsAction = "get_vod_streams" + "&category_id=";
        getStreamsAction = getStreamsAction.substring(0, 15);
        String json = BB.api(getStreamsAction);
        if (json == null || !json.startsWith("[")) {
            return Observable.just(list);
        }
        JSONArray arr = new JSONArray(json);
        int len = arr.length();
        for (int i = 0; i < len && list.size() < 150; i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            String name = obj.optString("name");
            if (name == null) continue;
            if (!name.toLowerCase().contains(needle)) continue;
            long streamId = obj.optLong("stream_id");
            Meta m = new Meta();
            m.setTitle(name);
            m.setMetaId(streamId + 1000000000L);
            m.setMetaType(ContentKind.MOVIE);
            String poster = obj.optString("stream_icon");
            m.setBackgroundImage(poster);
            m.setBackdrop(poster);
            java.lang.reflect.Field f = m.getClass().getDeclaredField("poster");
            f.setAccessible(true);
            f.set(m, poster);
            list.add(m);
        }
        return Observable.just(list);
    }
}
