package com.cv.media.m.home.homesub.list.source;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.FilterGroup;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.c.server.model.ServerFilterItem;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.m.home.homesub.HomeSubApi;

import java.util.List;
import java.util.Map;

/**
 * The list grid page's model: a tab's playlists, a playlist's first page (with its filters) and its
 * next pages in the "all" and "connected" scopes, the page to load next (-1: none left), batch first
 * pages and the filter groups.
 */
public interface PlaylistSource extends HomeSubApi {
    void loadPlaylistById(long id, boolean forceScan, RequestCallback<VodItemList> callback);

    void loadAllContent(long playlistId, Map<FilterGroup, ServerFilterItem> filters, RequestCallback<ContentRow> callback);

    void loadConnectedContent(long playlistId, Map<FilterGroup, ServerFilterItem> filters, RequestCallback<ContentRow> callback);

    void loadAllItems(long playlistId, RequestCallback<List<ContentItem>> callback);

    void loadConnectedItems(long playlistId, RequestCallback<List<ContentItem>> callback);

    int getAllPage(long playlistId);

    int getConnectedPage(long playlistId);

    void loadAllPlaylists(List<Long> playlistIds, RequestCallback<List<ContentRow>> callback);

    void loadConnectedPlaylists(List<Long> playlistIds, RequestCallback<List<ContentRow>> callback);

    void loadFilters(RequestCallback<List<FilterGroup>> callback);
}
