/*
 * Declares the calls the screens make for catalogue and playback data; an implementation is looked
 * up through ARouter as an IProvider. Fetches return RxJava Observables, and several are raw
 * types, so callers cast what is emitted themselves. resolveUrl, isValidUrl and openPlaylist
 * answer directly instead.
 */
package com.cv.media.c.interfaces.service.vod;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.cv.media.c.dao.hotkey.entity.HotKeyEntry;
import com.cv.media.c.server.model.ListItem;
import com.cv.media.c.server.model.PlayInfo;
import com.cv.media.c.server.model.PlayRequest;

import base.common.lib.api.net.response.ApiResponse;
import base.common.lib.api.net.response.ListResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * The meta service, found through ARouter ("/meta/s_module"). Home sections, rows, pages and
 * filters come from the local catalogue; meta lists, tags, play info, sections and subtitle
 * settings from the media backend.
 */
public interface IMetaService extends IProvider {
    /**
     * Asks for one page of a meta list; pageNo picks the page, and the result arrives as a
     * ListResponse of MetaItem.
     */
    Observable<ListResponse<MetaItem>> fetchMetaList(String detailId, int sortType, int keyword, int pageNo);

    String resolveUrl(String url);

    boolean isValidUrl(String url);

    Observable<ListResponse<HotKeyEntry>> fetchTags();

    Observable<ListResponse<PlayInfo>> getPlayInfo(long metaId, PlayRequest req, String userKind);

    void openPlaylist(long metaId, String metaTitle, String backgroundImage, String orientation, String spaceOption, String indexInRow, String indexRow, Bundle bundle);

    Observable<ApiResponse> fetchSections(String detailId, Integer sectionId, Integer pageNo, String mediaKind);

    Observable<ListResponse<ListItem>> fetchSubtitleSettings(long subtitleLanguageId, int subtitleLevel, int audioLanguageId, String tmdbId);

    /**
     * Takes the row list, extras, count and ContentScope for playlist id; the ContentScope asks
     * for all items or only the connected ones.
     */
    Observable fetchPlaylistRows(long id, List items, List extras, int count, ContentScope query);

    Observable fetchPlaylistItems(long id);

    Observable fetchPlaylistRowsV2(long id, List items, List extras, int count, ContentScope query);

    /**
     * offset and count bound the slice requested, and query narrows it to all items or only
     * connected ones; params is passed as a raw Map.
     */
    Observable fetchFilteredPage(long id, long playlistId, int offset, int count, ContentScope query, Map params);

    Observable fetchPlaylistItemsV2(long id);

    Observable fetchFilterList();

    Observable fetchUserMetaRows(long id, List items, int count, ContentScope query);

    Observable fetchHomeSections();
}
