/*
 * Reconciles a newly fetched row list with the rows the presenter already holds, and builds the
 * next shown rows, pending rows and id map as new collections. onSuccess reads presenter.rows,
 * presenter.pendingRows and presenter.rowsById under the presenter lock, sorting each incoming row
 * into kept, rebuilt, still pending or new. Shown rows that are new or changed are then requested
 * in one call, and a PlaylistRefreshCallback installs the built collections when the contents
 * arrive. The presenter's lists and map are only read here; onError only sets its flags.
 */
package com.cv.media.m.home.homesub.waterfall.presenter;

import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.interfaces.service.vod.RowLayout;
import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.lib.mvx.mvp.RequestCallback;
import com.cv.media.m.home.HomeDebug;
import com.cv.media.m.home.homesub.waterfall.playlist.PlayListContract;

import core.common.base.data.net.error.ErrorMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class PlaylistLoadCallback implements RequestCallback<VodItemList> {
    /**
     * The same api that issued the list request in refreshRows or loadRows; it is reused for the
     * follow-up content request.
     */
    final PlayListContract contract;
    final WaterFallPresenter presenter;

    PlaylistLoadCallback(WaterFallPresenter presenter, PlayListContract contract) {
        this.presenter = presenter;
        this.contract = contract;
    }

    @Override
    public void onSuccess(VodItemList result) {
        // The order of the new list decides the order of both rows and pendingRows.
        List<ContentRow> list = result.getRows();
        List<WaterFallRow> rows = new ArrayList<>();
        List<WaterFallRow> pendingRows = new ArrayList<>();
        HashMap<Long, WaterFallRow> rowsById = new HashMap<>();
        // requestedIds and requestedCks are parallel: entry i of one belongs with entry i of the
        // other.
        List<Long> requestedIds = new ArrayList<>();
        List<String> requestedCks = new ArrayList<>();

        List<WaterFallRow> addedRows = new ArrayList<>();
        List<WaterFallRow> updatedRows = new ArrayList<>();
        List<WaterFallRow> removedRows = new ArrayList<>();

        // Holding the presenter lock keeps another refresh from swapping presenter.rows or
        // pendingRows while this pass reads them.
        synchronized (presenter) {
            if (HomeDebug.isLogEnabled()) {
                // 从更新数据中 分析出对应项目 涉及 增加 删除 更新等
                removedRows.addAll(presenter.rows);
                removedRows.addAll(presenter.pendingRows);
            }
            int idx = 0;
            ContentRow next;
            while (idx < list.size()) {
                next = list.get(idx++);
                // 和旧数据对标 剩下的就是被删除的项目
                if (HomeDebug.isLogEnabled()) {
                    for (WaterFallRow old : removedRows) {
                        if (old.getRow().id == next.id) {
                            // The break right after the removal means the loop never continues
                            // over the changed list.
                            removedRows.remove(old);
                            break;
                        }
                    }
                }

                // 查询旧的数据
                HashMap<Long, WaterFallRow> updatingRowsById;
                List<WaterFallRow> updatingRows;
                List<WaterFallRow> updatingPendingRows;
                // This block re-enters the lock already held by the outer block, so the copies
                // show the same state for every incoming row.
                synchronized (presenter) {
                    updatingRowsById = new HashMap<>(presenter.rowsById);
                    updatingRows = new ArrayList<>(presenter.rows);
                    updatingPendingRows = new ArrayList<>(presenter.pendingRows);
                }
                // A known id falls into one of three cases: shown with an equal checksum (kept as
                // is), shown with another checksum (rebuilt and requested again), or still pending
                // (checksum updated, stays pending).
                if (updatingRowsById.containsKey(next.id)) {
                    WaterFallRow target = updatingRowsById.get(next.id);
                    if (updatingRows.contains(target)) {
                        // 已展示的行 CheckSum一致则沿用
                        String oldCheckSum = target.getCheckSum();
                        String newCheckSum = next.getCheckSum();
                        // A null old checksum never counts as equal, so such a row is always
                        // rebuilt.
                        if (oldCheckSum != null && oldCheckSum.equals(newCheckSum)) {
                            rowsById.put(target.getRow().id, target);
                            rows.add(target);
                        } else {
                            WaterFallRow updated = new WaterFallRow(next);
                            // The rebuilt row inherits the exposure flag, so reportExposure does
                            // not report it again.
                            updated.setExposed(target.isExposed());
                            rowsById.put(updated.getRow().id, updated);
                            if (next.layout != RowLayout.AD
                                    && next.layout != RowLayout.AD_Big) {
                                // The old checksum goes with the id, and the old items are
                                // appended to the new row; PlaylistRefreshCallback keeps them when
                                // the reply has no items and itemsEmptyIsReal is not set.
                                requestedIds.add(next.id);
                                requestedCks.add(target.getCheckSum());
                                next.items.addAll(target.getRow().getItems());
                            } else {
                                // Ad rows are not requested; their items are filled from the
                                // cached notices instead.
                                presenter.attachNoticeData(next);
                            }
                            rows.add(updated);
                            if (HomeDebug.isLogEnabled()) {
                                updatedRows.add(updated);
                            }
                        }
                    } else {
                        // 未展示的行 更新CheckSum后继续等待加载
                        target.setCheckSum(next.getCheckSum());
                        rowsById.put(target.getRow().id, target);
                        pendingRows.add(target);
                    }
                    continue;
                }
                // 之前没出现过的行
                boolean displayedInNextPlayListContent = updatingPendingRows.isEmpty();
                if (!displayedInNextPlayListContent) {
                    // 后面有已展示的行 则此行也需要展示
                    for (int i = idx; i < list.size(); i++) {
                        // An id missing from the old map yields null, which no list contains, so
                        // unknown later rows never count as shown.
                        WaterFallRow checkedRow = updatingRowsById.get(
                                list.get(i).getId());
                        if (updatingRows.contains(checkedRow)) {
                            displayedInNextPlayListContent = true;
                            break;
                        }
                    }
                }

                WaterFallRow target = new WaterFallRow(next);
                rowsById.put(next.id, target);
                if (displayedInNextPlayListContent) {
                    // 新增项请求
                    if (next.layout == RowLayout.AD
                            || next.layout == RowLayout.AD_Big) {
                        presenter.attachNoticeData(next);
                        rows.add(target);
                    } else {
                        rows.add(target);
                        requestedIds.add(next.id);
                        // New rows are requested with an empty checksum.
                        requestedCks.add("");
                    }
                } else {
                    pendingRows.add(target);
                }
                if (HomeDebug.isLogEnabled()) {
                    addedRows.add(target);
                }
            }

            if (HomeDebug.isLogEnabled()) {
                // 记录本次更新的增加 删除 更新情况
                StringBuilder playListUpdateInfo = new StringBuilder();
                playListUpdateInfo.append("出现更新操作: \n");
                playListUpdateInfo.append("瀑布流: ").append(this.presenter.contentTitle).append(" ").append(this.presenter.contentId).append("\n");
                playListUpdateInfo.append("本次拉取到的playlist数组: \n");
                for (ContentRow playList : list) {
                    playListUpdateInfo.append(playList.id).append(" ").append(playList.title).append("\n");
                }
                playListUpdateInfo.append("\n新增PlayList:");
                for (WaterFallRow rowInfo : addedRows) {
                    playListUpdateInfo.append(rowInfo.getRow().id).append(" ").append(rowInfo.getRow().title).append("\n");
                }

                playListUpdateInfo.append("\n删除PlayList:");
                for (WaterFallRow rowInfo : removedRows) {
                    playListUpdateInfo.append(rowInfo.getRow().id).append(" ").append(rowInfo.getRow().title).append("\n");
                }

                playListUpdateInfo.append("\n更新PlayList:");
                for (WaterFallRow rowInfo : updatedRows) {
                    playListUpdateInfo.append(rowInfo.getRow().id).append(" ").append(rowInfo.getRow().title).append("\n");
                }

                this.presenter.getView().showDebugInfo(playListUpdateInfo.toString());
            }
        }

        // 拉取需要展示的行的内容
        contract.requestPlayListsContents(requestedIds, requestedCks, new PlaylistRefreshCallback(this, rowsById, requestedIds, rows, pendingRows));
    }

    @Override
    public void onError(Throwable err) {
        err.printStackTrace();
        // A positive lastLoadTime with needsRefresh set makes needsReload() true, so the next
        // visible onStart calls loadRows again; rows stay as they were.
        presenter.lastLoadTime = System.currentTimeMillis();
        presenter.needsRefresh = true;
        presenter.getView().showMessage(ErrorMessages.messageOf(err));
    }
}
