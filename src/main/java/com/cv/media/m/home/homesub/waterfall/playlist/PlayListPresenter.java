/*
 * Loads home playlist data as tagged background tasks. Each request method packs its arguments
 * into an Object array and calls loadData with a tag, and createLoadTask maps that tag back to a
 * loader built on blocking calls to the meta, profile and notify services. Loading playlist meta
 * also prunes rows and may inject a history row; when refreshing, it chains a contents load for
 * the first row. The current profile id is read once, at construction, and becomes the id of every
 * personal row. Any requested id equal to it is answered with the profile's own row.
 */
package com.cv.media.m.home.homesub.waterfall.playlist;

import com.cv.media.c.dao.notice.AdNotice;
import com.cv.media.c.interfaces.service.notify.INotifyService;
import com.cv.media.c.interfaces.service.profile.IProfileService;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.IMetaService;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.lib.common_utils.function.LoadTask;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.m.home.presenter.BasePlayListPresenter;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

public class PlayListPresenter extends BasePlayListPresenter implements PlayListContract {
    /**
     * When true, loadPlayListsMeta may insert a history row. It is read on every load, so set it
     * before requesting.
     */
    public boolean histRow;
    /**
     * Passed as the parent id to both row fetches. It stays -1 until setParentId is called.
     */
    private long parentId = -1;
    protected final long profileId = ARouter.getInstance().navigation(IProfileService.class).getCurrentProfileId();

    @Override
    protected LoadTask<Object> createLoadTask(Object params[], String tag, boolean isRefresh) {
        // Tags are checked in this order. Content requests are matched by prefix because
        // requestPlayListContent appends the content id, which gives each id its own tag. An
        // unknown tag yields null.
        if (tag.equals("TAG_PlayLists")) {
            return () -> loadPlayLists(params, isRefresh);
        }
        if (tag.startsWith("TAG_PlayListContent")) {
            return () -> loadPlayListContent(params);
        }
        if (tag.equals("TAG_Ads")) {
            return () -> loadAds();
        }
        if (tag.equals("TAG_PlayListsContents")) {
            return () -> loadContentsForIds(params);
        }
        if (tag.equals("TAG_PlayListsPersonalContents")) {
            return () -> loadPersonalContents(params);
        }
        return null;
    }


    protected List<AdNotice> loadAds() {
        List<AdNotice> ads = ARouter.getInstance().navigation(INotifyService.class).getAds();
        // A null from the service becomes an empty list, so callers always get a non-null list.
        return ads == null ? new ArrayList<>() : ads;
    }

    private Object loadPlayLists(Object[] params, boolean isRefresh) {
        // params[0] must be a boxed Long. The refresh flag is passed on as loadItems.
        long listId = (long) params[0];
        return loadPlayListsMeta(listId, isRefresh);
    }

    protected VodItemList loadPlayListsMeta(long listId, boolean loadItems) {
        IMetaService metaService = ARouter.getInstance().navigation(IMetaService.class);
        VodItemList playLists = (VodItemList) metaService.fetchPlaylistItems(listId).blockingFirst();
        // Personal rows take the profile id, and non-personal rows without a layout are dropped.
        // The i-- re-checks the index that a removal shifted. Example: for [P, X with no layout,
        // Y], X is removed at i=1, i drops to 0, and the next pass checks Y at index 1.
        for (int i = 0; i < playLists.getRows().size(); i++) {
            ContentRow parent = playLists.getRows().get(i);
            if (parent.personal) {
                parent.id = profileId;
            } else {
                if (parent.getLayout() == null) {
                    playLists.getRows().remove(i);
                    i--;
                }
            }
        }
        injectHistoryRow(playLists);
        if (loadItems) {
            List<Long> ids = new ArrayList<>();
            List<String> vtags = new ArrayList<>();
            List<ContentRow> rows = playLists.getRows();
            // Only the first row's contents are prefetched, and that row is skipped if it is an ad
            // row.
            if (rows.size() > 1) {
                rows = rows.subList(0, 1);
            }
            for (ContentRow row : rows) {
                if (row.getLayout() == RowLayout.AD_Big || row.getLayout() == RowLayout.AD) {
                    continue;
                }
                ids.add(row.id);
                vtags.add("");
            }
            // Queued with refresh set and no callback. A personal first row carries profileId, so
            // fetchPlayListsContents answers it with createProfileItem instead of a server lookup.
            loadData(new Object[]{ids, vtags}, "TAG_PlayListsContents", true, null);
        }
        return playLists;
    }

    private Object loadPlayListContent(Object[] params) {
        long listId = (long) params[0];
        return getProfileItem(listId);
    }

    protected ContentRow getProfileItem(long listId) {
        // Only the current profile's id yields a row; any other id gives null.
        if (listId == profileId) {
            return createProfileItem();
        }
        return null;
    }

    private Object loadContentsForIds(Object[] params) {
        List<Long> ids = (List<Long>) params[0];
        List<String> vtags = (List<String>) params[1];
        return fetchPlayListsContents(ids, vtags);
    }

    protected List<ContentRow> fetchPlayListsContents(List<Long> ids, List<String> vtags) {
        List<ContentRow> rsp = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return rsp;
        }
        // Removes each profile-id entry from the caller's ids and vtags in place, keeping both
        // lists aligned by index, and adds a profile row to the front of the result for each one.
        // Server rows follow. Example: ids [7, P, 9] give rsp [profile row] first, and the server
        // is asked for [7, 9].
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i) == profileId) {
                ids.remove(i);
                vtags.remove(i);
                rsp.add(createProfileItem());
                i--;
            }
        }
        IMetaService metaService = ARouter.getInstance().navigation(IMetaService.class);
        List<ContentRow> crl = (List<ContentRow>) metaService.fetchPlaylistRows(parentId, ids, vtags, 15, null).blockingFirst();
        rsp.addAll(crl);
        return rsp;
    }

    private Object loadPersonalContents(Object[] params) {
        List<Long> ids = (List<Long>) params[0];
        List<String> vtags = (List<String>) params[1];

        return fetchPersonalContents(ids, vtags);
    }

    protected List<ContentRow> fetchPersonalContents(List<Long> ids, List<String> vtags) {
        List<ContentRow> rsp = new ArrayList<>();
        // Uses the same in-place removal, but drops profile-id entries without adding a profile
        // row. Unlike fetchPlayListsContents, it has no early return for an empty list.
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i) == profileId) {
                ids.remove(i);
                vtags.remove(i);
                i--;
            }
        }
        IMetaService metaService = ARouter.getInstance().navigation(IMetaService.class);
        List<ContentRow> crl = (List<ContentRow>) metaService.fetchUserMetaRows(parentId, ids, 15, null).blockingFirst();
        rsp.addAll(crl);
        return rsp;
    }

    private ContentRow createProfileItem() {
        IProfileService profileService = ARouter.getInstance().navigation(IProfileService.class);
        ContentRow prow = profileService.getProfileList(profileService.getCurrentProfileId(), true).blockingFirst();
        // The id is overwritten with the profileId captured at construction, so personal rows keep
        // matching it even if the service's current profile has changed since.
        prow.id = profileId;
        prow.personal = true;
        return prow;
    }

    @Override
    public void requestAds(RequestCallback<List<AdNotice>> cb) {
        loadData(null, "TAG_Ads", false, cb);
    }

    @Override
    public void requestPlayLists(long listId, boolean forceReload, RequestCallback<VodItemList> cb) {
        Object params[] = new Object[]{listId};
        loadData(params, "TAG_PlayLists", forceReload, cb);
    }

    @Override
    public void requestPlayListContent(long contentId, RequestCallback<ContentRow> cb) {
        Object params[] = new Object[]{contentId};
        loadData(params, "TAG_PlayListContent" + contentId, false, cb);
    }

    @Override
    public void requestPlayListsContents(List<Long> ids, List<String> vtags, RequestCallback<List<ContentRow>> cb) {
        Object params[] = new Object[]{ids, vtags};
        loadData(params, "TAG_PlayListsContents", false, cb);
    }

    @Override
    public void requestPersonalContents(List<Long> ids, List<String> vtags, RequestCallback<List<ContentRow>> cb) {
        Object params[] = new Object[]{ids, vtags};
        loadData(params, "TAG_PlayListsPersonalContents", false, cb);
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    // Inserts the history row at position 1 when the list has no profile row yet and the profile has items.
    private void injectHistoryRow(VodItemList playLists) {
        if (!histRow) return;
        try {
            List<ContentRow> rows = playLists.getRows();
            int ssize = rows.size();
            boolean contains = false;
            for (int i = 0; i < ssize; i++) {
                ContentRow row = rows.get(i);
                if (row.id == profileId) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                ContentRow prow = createProfileItem();
                // A profile row with no items means there is nothing to resume, so no history row
                // is added.
                if (prow.items.isEmpty()) {
                    return;
                }
                IProfileService profileService = ARouter.getInstance().navigation(IProfileService.class);
                VodItemList history = profileService.loadHistory().blockingFirst();
                // Only the first history row is used. It is relabelled as a Progress row and given
                // the profile id, so the contains check on a later load finds it.
                ContentRow hrow = history.getRows().get(0);
                hrow.layout = RowLayout.Progress;
                hrow.personal = true;
                hrow.id = profileId;
                // Example: with 3 rows the history row goes to index 1, behind the first row; with
                // 0 rows it goes to index 0.
                int insertPos = (ssize < 1) ? ssize : 1;
                rows.add(insertPos, hrow);
            }
        } catch (Throwable e) {

        }
    }
}
