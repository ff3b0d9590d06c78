/*
 * Loads the profile's playlists. List metadata comes from the profile service, while content rows
 * are fetched one per id on background threads and gathered in the order of the ids. Every row
 * returned is marked fromProfile, including placeholder rows.
 */
package com.cv.media.m.home.homesub.playlists;

import com.cv.media.c.dao.notice.AdNotice;
import com.cv.media.c.interfaces.service.profile.IProfileService;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.lib.common_utils.thread.ThreadUtils;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.m.home.homesub.waterfall.playlist.PlayListContract;
import com.cv.media.m.home.homesub.waterfall.playlist.PlayListPresenter;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PlaylistLoader extends PlayListPresenter implements PlayListContract {

    @Override
    protected VodItemList loadPlayListsMeta(long id, boolean force) {
        VodItemList playList = ARouter.getInstance()
                .navigation(IProfileService.class)
                .getProfileLists().blockingFirst();

        for (ContentRow it : playList.getRows()) {
            it.fromProfile = true;
        }
        return playList;
    }

    @Override
    protected ContentRow getProfileItem(long id) {
        ContentRow r = ARouter.getInstance()
                .navigation(IProfileService.class)
                .getProfileList(id, id == 9999990L || id == 9999991L)
                .blockingFirst();
        r.fromProfile = true;
        return r;
    }

    /**
     * A null result or an exception leaves the id out of the map. The finally block always counts
     * down, so the latch can still reach zero.
     */
    private void fetchPlaylistInto(ConcurrentHashMap into, Long it, CountDownLatch latch) {
        try {
            ContentRow content = getProfileItem(it);
            if (content != null) into.put(it, content);
        } catch (Exception ignored) {
        } finally {
            latch.countDown();
        }
    }

    // Loads every list in parallel and waits at most 8 seconds; lists that did not arrive become empty rows.
    @Override
    protected List<ContentRow> fetchPlayListsContents(List<Long> ids, List<String> tags) {
        ConcurrentHashMap into = new ConcurrentHashMap<>();
        // The latch count equals the number of ids; with no ids, await returns at once and the
        // result is empty.
        CountDownLatch latch = new CountDownLatch(ids.size());
        for (Long it : ids) {
            ThreadUtils.runAsync(() -> fetchPlaylistInto(into, it, latch));
        }
        try {
            latch.await(8L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the method goes on with whatever rows have
            // arrived.
            Thread.currentThread().interrupt();
        }
        List<ContentRow> result = new ArrayList<>(ids.size());
        // Ids missing from the map become empty rows with that id, so the result always has one
        // row per id, in order.
        for (Long it : ids) {
            ContentRow e = (ContentRow) into.get(it);
            if (e == null) {
                e = new ContentRow();
                e.setId(it);
                e.setItems(new ArrayList<>());
                e.fromProfile = true;
            }
            result.add(e);
        }
        return result;
    }

    /**
     * No ads are requested, and the callback is never called.
     */
    @Override
    public void requestAds(RequestCallback<List<AdNotice>> callback) {
    }
}
