/*
 * Finishes a reconcile started by PlaylistLoadCallback: merges returned row contents into the rows
 * built there, maps every row to a display item, and swaps the presenter's rows, pendingRows,
 * rowsById, items and itemsByPosition in one locked block. Until that block runs, the presenter
 * keeps its old state. onError leaves that state as it is and flags a later reload.
 */
package com.cv.media.m.home.homesub.waterfall.presenter;

import com.cv.media.c.interfaces.service.play.IPlayService;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.m.home.HomeDebug;
import com.cv.media.m.home.homesub.waterfall.WaterFallPageView;

import com.alibaba.android.arouter.launcher.ARouter;
import core.common.base.data.net.error.ErrorMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class PlaylistRefreshCallback implements RequestCallback<List<ContentRow>> {
    final List<WaterFallRow> rows;
    final List<WaterFallRow> pendingRows;
    final HashMap<Long, WaterFallRow> rowsById;
    /**
     * Only decides whether the debug report is shown.
     */
    final List<Long> requestedIds;
    final PlaylistLoadCallback loadCallback;

    PlaylistRefreshCallback(PlaylistLoadCallback loadCallback, HashMap<Long, WaterFallRow> rowsById, List<Long> requestedIds, List<WaterFallRow> rows, List<WaterFallRow> pendingRows) {
        this.loadCallback = loadCallback;
        this.rowsById = rowsById;
        this.requestedIds = requestedIds;
        this.rows = rows;
        this.pendingRows = pendingRows;

    }

    @Override
    public void onSuccess(List<ContentRow> result) {
        StringBuilder updateInfo = null;
        if (HomeDebug.isLogEnabled()) {
            updateInfo = new StringBuilder("更新Playlist 详情:\n");
        }
        // 进行数据更新
        for (ContentRow row : result) {
            // Each returned id is looked up in the map PlaylistLoadCallback built, which has an
            // entry for every id it requested.
            WaterFallRow existingRow = rowsById.get(row.id);
            // An empty reply clears the row only when itemsEmptyIsReal is set; otherwise the items
            // copied from the old row stay on screen.
            if (row.items.isEmpty()) {
                // 没数据时 看是不是真空
                if (row.itemsState.itemsEmptyIsReal) {
                    existingRow.getRow().getItems().clear();
                }
                // 没数据 不更新
            } else {
                // 有数据肯定要更新
                existingRow.getRow().getItems().clear();
                // A non-empty reply replaces the old items completely rather than adding to them.
                existingRow.getRow().getItems().addAll(row.getItems());
            }
            if (HomeDebug.isLogEnabled()) {
                if (row.items.isEmpty()) {
                    updateInfo
                            .append("后台playlist:")
                            .append(row.id)
                            .append(" 没数据");
                    if (row.itemsState.itemsEmptyIsReal) {
                        updateInfo.append(" itemsEmptyIsReal: true 清空旧数据\n");
                    } else {
                        updateInfo.append(" itemsEmptyIsReal: false 保留旧数据\n");
                    }
                } else {
                    updateInfo
                            .append("后台playlist:")
                            .append(row.id)
                            .append(" 有数据 更新UI\n");
                }
            }
        }
        if (HomeDebug.isLogEnabled() && !requestedIds.isEmpty()) {
            loadCallback.presenter.getView().showDebugInfo(updateInfo.toString());
        }

        ArrayList<WaterFallPageView.WaterFallItem> newItems =
                new ArrayList<>();
        // Rows are mapped in order, so newItems index i matches rows index i, which the index
        // translation in createCallback relies on.
        for (WaterFallRow row : rows) {
            if (row.getRow().layout == RowLayout.Trailer
                    || row.getRow().layout == RowLayout.Kids_Trailer) {
                // 预加载预览
                ARouter.getInstance().navigation(IPlayService.class).preloadTrailers(row.getRow().items);
            }
            newItems.add(loadCallback.presenter.createItem(row.getRow()));
        }

        // This ends the loading state (-1) set by refreshRows or loadRows; a refreshAds retrying
        // every 100 ms can run once it is positive.
        loadCallback.presenter.lastLoadTime = System.currentTimeMillis();
        synchronized (loadCallback.presenter) {
            // 更新数据
            loadCallback.presenter.rows = rows;
            loadCallback.presenter.pendingRows = pendingRows;
            loadCallback.presenter.rowsById = rowsById;
            loadCallback.presenter.items = newItems;
            // filterAds trims ad children in place, and its keys are indexes into the new items
            // list.
            loadCallback.presenter.itemsByPosition = loadCallback.presenter.filterAds(loadCallback.presenter.items,
                    true);

            // 更新
            loadCallback.presenter.getView().setItems(new ArrayList<>(loadCallback.presenter.itemsByPosition.values()));
            // Rows left pending are fetched later page by page through loadMore.
            if (!loadCallback.presenter.pendingRows.isEmpty()) {
                // 如果有 pendingList 说明 没加载完成 始终显示加载动画
                loadCallback.presenter.getView().showHasMore();
            }
        }
    }

    @Override
    public void onError(Throwable err) {
        err.printStackTrace();
        // Same flags as a failed list request: rows stay old and the next visible onStart calls
        // loadRows.
        loadCallback.presenter.lastLoadTime = System.currentTimeMillis();
        loadCallback.presenter.needsRefresh = true;
        loadCallback.presenter.getView().showMessage(ErrorMessages.messageOf(err));
    }
}
