/*
 * Maps a batch playlist response to display rows, caching each non-null result and then building
 * its row, but each row takes the total count carried by its own result rather than the
 * response-wide one.
 */
package com.cv.media.meta.xtream;

import com.cv.media.base.log.AppLogger;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.core.http.entity.PlaylistResult;

import base.common.lib.api.net.response.ListResponse;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class BatchPlaylistV2Mapper implements Function<ListResponse<PlaylistResult>, List<ContentRow>> {
    final MetaServiceImpl service;

    BatchPlaylistV2Mapper(MetaServiceImpl service) {
        this.service = service;
    }

    @Override
    public List<ContentRow> apply(ListResponse<PlaylistResult> result) {
        List<ContentRow> playlists = new ArrayList<>();
        for (PlaylistResult data : result.getResult()) {
            if (data == null) {
                AppLogger.d("MetaManager", "------>batchPlaylist_v2 data is null");
                continue;
            }
            service.cacheDetail(data.getPlaylist().getMetaId(), data);
            // A missing per-result total becomes 0, so the builder always receives a number; e.g.
            // a result whose totalCount is null yields a row with total 0.
            playlists.add(service.buildBatchPlaylistModel(data, data.getTotalCount() == null ? 0 : data.getTotalCount()));
        }
        return playlists;
    }
}
