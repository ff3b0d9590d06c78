/*
 * Pages playlist content in two scopes, All and Connected, through the base presenter's loadData.
 * createLoadTask turns each tag and parameter array into the blocking call that produces the
 * result. Each scope keeps its own map of playlist id to next page and its own map of last-used
 * filters. The public content loads start at page 1, and the item loads continue from the stored
 * page with the stored filters until a short page marks the end with -1. Answers for a page that
 * has since been replaced are dropped.
 */
package com.cv.media.m.home.homesub.list.source;

import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.ContentScope;
import com.cv.media.c.interfaces.service.vod.FilterGroup;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.c.server.model.ServerFilterItem;
import com.cv.media.lib.common_utils.function.LoadTask;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.m.home.presenter.BasePlayListPresenter;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlaylistRepository extends BasePlayListPresenter implements PlaylistSource {
    // Next page to load per playlist; -1 means no further pages.
    private final ConcurrentHashMap<Long, Integer> allPages = new ConcurrentHashMap<>();
    /**
     * Next page per playlist for the Connected scope, kept with the same rules as allPages.
     */
    private final ConcurrentHashMap<Long, Integer> connectedPages = new ConcurrentHashMap<>();
    /**
     * Filters of the last content load per playlist in the All scope; fetchItems reuses them for
     * the following pages.
     */
    private final ConcurrentHashMap<Long, Map<FilterGroup, ServerFilterItem>> allFilters = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Map<FilterGroup, ServerFilterItem>> connectedFilters = new ConcurrentHashMap<>();

    /**
     * A page with fewer than 15 items is treated as the last one.
     */
    private static final int PAGE_SIZE = 15;

    private void loadContentPage(long playlistId, int pageNo, ContentScope pageType,
                                 Map<FilterGroup, ServerFilterItem> filters,
                                 boolean forceScan, RequestCallback<ContentRow> callback) {
        // Any scope other than All uses the Connected maps.
        ConcurrentHashMap<Long, Integer> currentPages  = pageType == ContentScope.All ? allPages : connectedPages;
        ConcurrentHashMap<Long, Map<FilterGroup, ServerFilterItem>> currentFilters = pageType == ContentScope.All ? allFilters : connectedFilters;

        // The page is recorded before the request so the callbacks can tell whether it is still
        // current.
        currentPages.put(playlistId, pageNo);
        // Filters are copied into a new map; null filters remove the stored entry, so later item
        // loads for this playlist run unfiltered.
        if (filters != null) {
            currentFilters.put(playlistId, new HashMap<>(filters));
        } else {
            currentFilters.remove(playlistId);
        }

        // The tag includes the playlist id and the scope, e.g. "TAG_PlayListContent42All".
        // createLoadTask matches it by prefix.
        loadData(new Object[]{playlistId, pageNo, PAGE_SIZE, pageType, filters}, "TAG_PlayListContent" + playlistId + pageType.name(), forceScan,
                new RequestCallback<ContentRow>() {
                    @Override
                    public void onSuccess(ContentRow result) {
                        // Ignore answers for a page that is no longer the current one.
                        if (currentPages.get(playlistId) != pageNo) return;
                        // Example: on page 2, 15 items set the next page to 3, while 9 items set
                        // it to -1.
                        if (result.items.size() < PAGE_SIZE) {
                            currentPages.put(playlistId, -1);
                        } else {
                            currentPages.put(playlistId, pageNo + 1);
                        }
                        // An exception thrown by the success callback is reported to the same
                        // callback as an error.
                        try {
                            notifySuccess(callback, result);
                        } catch (Exception e) {
                            notifyError(callback, e);
                        }
                    }

                    @Override
                    public void onError(Throwable message) {
                        if (currentPages.get(playlistId) != pageNo) return;
                        notifyError(callback, message);
                    }
                });
    }

    private void fetchItems(long playlistId, ContentScope scopeType,
                            RequestCallback<List<ContentItem>> callback) {
        ConcurrentHashMap<Long, Integer> pages = scopeType == ContentScope.All ? allPages : connectedPages;
        ConcurrentHashMap<Long, Map<FilterGroup, ServerFilterItem>> f = scopeType == ContentScope.All ? allFilters : connectedFilters;
        // Expects an earlier content or playlist load to have recorded a page for this playlist
        // and scope.
        Integer targetPage = pages.get(playlistId);
        Map<FilterGroup, ServerFilterItem> currentFilters = f.get(playlistId);
        // Once the end is reached, an empty list is returned without any request.
        if (targetPage == -1) {
            notifySuccess(callback, new ArrayList<>());
            return;
        }
        loadContentPage(playlistId, targetPage, scopeType, currentFilters, false,
                new RequestCallback<ContentRow>() {
                    @Override
                    public void onSuccess(ContentRow result) {
                        notifySuccess(callback, result.getItems());
                    }

                    @Override
                    public void onError(Throwable message) {
                        notifyError(callback, message);
                    }
                });
    }

    private void fetchPlaylistsContent(List<Long> playlistIds, ContentScope pageType,
                                       boolean forceScan,
                                       RequestCallback<List<ContentRow>> callback) {
        // The tag uses the hash of a set of ids, so [3, 5] and [5, 3] produce the same tag.
        HashSet<Long> idsSet = new HashSet<>();
        ConcurrentHashMap<Long, Integer> currentPages = pageType == ContentScope.All ? allPages : connectedPages;
        for (Long playlistId : playlistIds) {
            idsSet.add(playlistId);
            // Every requested playlist restarts at page 1 in this scope.
            currentPages.put(playlistId, 1);
        }

        // The parameter order (ids, size, scope) must match runPlaylistsByIds.
        loadData(new Object[]{playlistIds, PAGE_SIZE, pageType}, "TAG_PlayListsContent" + idsSet.hashCode() + pageType.name(),
                forceScan, new RequestCallback<List<ContentRow>>() {
                    @Override
                    public void onSuccess(List<ContentRow> result) {
                        for (ContentRow it : result) {
                            // A short row ends paging; a full row advances to page 2 only if it is
                            // still at page 1, so a playlist that has already paged further is not
                            // moved back.
                            if (it.items.size() < PAGE_SIZE) {
                                currentPages.put(it.id, -1);
                            } else {
                                int pageNo = currentPages.get(it.id);
                                if (pageNo == 1) {
                                    currentPages.put(it.id, pageNo + 1);
                                }
                            }
                        }
                        notifySuccess(callback, result);
                    }

                    @Override
                    public void onError(Throwable message) {
                        notifyError(callback, message);

                    }
                });
    }

    /**
     * These helpers unpack the arrays built by the matching load methods; the casts depend on that
     * order.
     */
    private Object runPlaylistLoad(Object[] params, boolean forceScan) {
        return fetchPlaylist((long) params[0], forceScan);
    }

    private Object runContentPage(Object[] params) {
        return fetchContentPage((long) params[0], (int) params[1], (int) params[2],
                (ContentScope) params[3], (Map<FilterGroup, ServerFilterItem>) params[4]);
    }

    private Object runPlaylistsByIds(Object[] params) {
        return fetchPlaylistsByIds((List<Long>) params[0], (int) params[1],
                (ContentScope) params[2]);
    }

    @Override
    public void loadAllContent(long playlistId, Map<FilterGroup, ServerFilterItem> filters, RequestCallback<ContentRow> callback) {
        loadContentPage(playlistId, 1, ContentScope.All, filters, false, callback);
    }

    @Override
    protected LoadTask<Object> createLoadTask(Object[] requestParam, String requestTAG, boolean forceScan) {
        if (requestTAG.equals("TAG_PlayLists")) {
            return () -> runPlaylistLoad(requestParam, forceScan);
        }
        if (requestTAG.startsWith("TAG_PlayListContent")) {
            return () -> runContentPage(requestParam);
        }
        if (requestTAG.equals("TAG_Filter")) {
            return () -> ARouter.getInstance()
                    .navigation(IMetaService.class)
                    .fetchFilterList()
                    .blockingFirst();
        }
        if (requestTAG.startsWith("TAG_PlayListsContent")) {
            return () -> runPlaylistsByIds(requestParam);
        }
        return null;
    }

    @Override
    public void loadAllItems(long playlistId, RequestCallback<List<ContentItem>> callback) {
        fetchItems(playlistId, ContentScope.All, callback);
    }

    @Override
    public int getAllPage(long playlistId) {
        // Returns the next page to load, or -1 once the last page has arrived.
        return allPages.get(playlistId);
    }

    @Override
    public void loadConnectedItems(long playlistId, RequestCallback<List<ContentItem>> callback) {
        fetchItems(playlistId, ContentScope.Connected, callback);
    }

    protected VodItemList fetchPlaylist(long playlistId, boolean forceScan) {
        // Blocks until the playlist metadata arrives.
        VodItemList playList = (VodItemList) ARouter.getInstance()
                .navigation(IMetaService.class)
                .fetchPlaylistItems(playlistId)
                .blockingFirst();
        if (forceScan) {
            // Prefetch filters and the content of the first playlist.
            loadData(new Object[0], "TAG_Filter", true, null);

            // The loop stops after the first id, so only the first row is prefetched; an empty
            // playlist leaves the list empty.
            List<Long> playlistIds = new ArrayList<>();
            for (ContentRow playlistRow : playList.getRows()) {
                playlistIds.add(playlistRow.id);
                if (playlistIds.size() >= 1) {
                    break;
                }
            }
            // Prefetches both scopes with no callback, which resets this playlist's page to 1 in
            // both maps.
            fetchPlaylistsContent(playlistIds, ContentScope.Connected, true, null);
            fetchPlaylistsContent(playlistIds, ContentScope.All, true, null);

            loadData(new Object[0], "TAG_Filter", true, null);
        }
        return playList;
    }

    @Override
    public void loadConnectedContent(long playlistId, Map<FilterGroup, ServerFilterItem> filters, RequestCallback<ContentRow> callback) {
        loadContentPage(playlistId, 1, ContentScope.Connected, filters, false, callback);
    }

    protected ContentRow fetchContentPage(long playlistId, int pageNo, int pageSize,
                                          ContentScope pageType, Map<FilterGroup, ServerFilterItem> filters) {
        // Blocks on the filtered page request and casts its first value to ContentRow.
        return (ContentRow) ARouter.getInstance()
                .navigation(IMetaService.class)
                .fetchFilteredPage(0L, playlistId, pageNo, pageSize, pageType, filters)
                .blockingFirst();
    }

    protected List<ContentRow> fetchPlaylistsByIds(List<Long> playlistIds, int pageSize,
                                                   ContentScope pageType) {
        // A null or empty id list returns an empty list without calling the service.
        if (playlistIds == null || playlistIds.isEmpty()) {
            return new ArrayList<>();
        }
        return (List<ContentRow>) ARouter.getInstance()
                .navigation(IMetaService.class)
                .fetchUserMetaRows(0L, playlistIds, pageSize, pageType)
                .blockingFirst();
    }

    @Override
    public void loadFilters(RequestCallback<List<FilterGroup>> callback) {
        loadData(new Object[0], "TAG_Filter", false, callback);
    }

    @Override
    public int getConnectedPage(long playlistId) {
        return connectedPages.get(playlistId);
    }

    @Override
    public void loadPlaylistById(long id, boolean forceScan, RequestCallback<VodItemList> callback) {
        // The id is the only parameter, read back by runPlaylistLoad as params[0].
        loadData(new Object[]{id}, "TAG_PlayLists", forceScan, callback);
    }

    @Override
    public void loadAllPlaylists(List<Long> playlistIds, RequestCallback<List<ContentRow>> callback) {
        fetchPlaylistsContent(playlistIds, ContentScope.All, false, callback);
    }

    @Override
    public void loadConnectedPlaylists(List<Long> playlistIds, RequestCallback<List<ContentRow>> callback) {
        fetchPlaylistsContent(playlistIds, ContentScope.Connected, false, callback);
    }
}
