/*
 * Declares the calls a waterfall page's presenter makes on its model, each answering through a
 * RequestCallback: ad notices, a list's rows by id, one row's content by id, and the contents of
 * several rows at once, from playlists or from personal lists, taking row ids with vtags.
 */
package com.cv.media.m.home.homesub.waterfall.playlist;

import com.cv.media.c.dao.notice.AdNotice;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.m.home.homesub.HomeSubApi;

import java.util.List;

/** The waterfall page's model: its rows, their items (with the checksums held), and the ads. */
public interface PlayListContract extends HomeSubApi {
    void requestAds(RequestCallback<List<AdNotice>> cb);

    void requestPlayLists(long listId, boolean forceReload, RequestCallback<VodItemList> cb);

    void requestPlayListContent(long contentId, RequestCallback<ContentRow> cb);

    void requestPlayListsContents(List<Long> ids, List<String> vtags, RequestCallback<List<ContentRow>> cb);

    void requestPersonalContents(List<Long> ids, List<String> vtags, RequestCallback<List<ContentRow>> cb);
}
