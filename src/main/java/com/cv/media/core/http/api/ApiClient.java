/*
 * One shared client whose methods take the arguments a backend request would need yet send
 * nothing: each hands off to the unavailable helper and returns an RxJava Observable that signals
 * an IllegalStateException to every subscriber without emitting items. Callers therefore reach
 * their onError path on each call, so code built on these methods must handle errors to show or
 * skip the data.
 */
package com.cv.media.core.http.api;

import com.cv.media.c.dao.hotkey.entity.HotKeyEntry;
import com.cv.media.c.server.model.ListItem;
import com.cv.media.c.server.model.Meta;
import com.cv.media.c.server.model.PlayInfo;
import com.cv.media.c.server.model.PlayRequest;
import com.cv.media.c.server.model.SubtitleSetting;
import com.cv.media.core.http.entity.PlaylistPage;

import base.common.lib.api.net.response.ApiResponse;
import base.common.lib.api.net.response.ItemResponse;
import base.common.lib.api.net.response.ListResponse;

import io.reactivex.Observable;

/**
 * Client of the vendor's media backend. That backend is not part of this build (its protocol is
 * not in the app), so every call ends in an error that says so.
 */
public final class ApiClient {
    /**
     * Built eagerly when the class loads; instance() always returns this same object.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    /**
     * Private, so instance() is the only way to get a client.
     */
    private ApiClient() {
    }

    public static ApiClient instance() {
        return INSTANCE;
    }

    /**
     * Generic in T so one helper fits every return type; Observable.error does no work until
     * subscription and then fails at once with a message naming the requested data, such as "the
     * tag list".
     */
    private static <T> Observable<T> unavailable(String what) {
        return Observable.error(new IllegalStateException(
                what + " needs the vendor media server, which is not available"));
    }

    public Observable<ListResponse<Meta>> getMetas(String detailId, int sortType, int keyword, int pageNo) {
        return unavailable("the meta list");
    }

    public Observable<ListResponse<HotKeyEntry>> getTags() {
        return unavailable("the tag list");
    }

    public Observable<ListResponse<PlayInfo>> getPlayInfo(long metaId, PlayRequest req, String userKind) {
        return unavailable("the play info");
    }

    public Observable<ApiResponse> getSections(String detailId, Integer sectionId, Integer pageNo, String mediaKind) {
        return unavailable("the section list");
    }

    public Observable<ListResponse<SubtitleSetting>> getSubtitleSettings(String metaIds, String languages, String levels) {
        return unavailable("the subtitle settings");
    }

    public Observable<ListResponse<ListItem>> getList(long subtitleLanguageId, int subtitleLevel, int audioLanguageId,
                                                      String tmdbId, boolean subtitleEnabled, String audioLanguage) {
        return unavailable("the subtitle list");
    }

    public Observable<ItemResponse<PlaylistPage>> getPlaylistPage(long playlistId, int pageNo, int pageSize) {
        return unavailable("the playlist page");
    }

    public Observable<ListResponse<Meta>> searchByImdb(String imdbId, String imdbName, int pageNo) {
        return unavailable("the IMDb search");
    }
}
