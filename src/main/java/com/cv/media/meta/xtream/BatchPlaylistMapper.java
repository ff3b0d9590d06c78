/*
 * Turns a batch response of playlist results into display rows for an RxJava map step. Each
 * non-null result is first cached in the shared service and then built into a row, and every row
 * gets the response-wide total count.
 */
package com.cv.media.meta.xtream;

import com.cv.media.base.log.AppLogger;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.core.http.entity.PlaylistResult;

import base.common.lib.api.net.response.ListResponse;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class BatchPlaylistMapper implements Function<ListResponse<PlaylistResult>, List<ContentRow>> {
    final MetaServiceImpl service;

    BatchPlaylistMapper(MetaServiceImpl service) {
        this.service = service;
    }

    @Override
    public List<ContentRow> apply(ListResponse<PlaylistResult> result) {
        List<ContentRow> playlists = new ArrayList<>();
        for (PlaylistResult data : result.getResult()) {
            // Null entries are logged and skipped, so the returned list can be shorter than the
            // response's result list.
            if (data == null) {
                AppLogger.d("MetaManager", "------>batchPlaylist data is null");
                continue;
            }
            service.cacheDetail(data.getPlaylist().getMetaId(), data);
            playlists.add(service.buildBatchPlaylistModel(data, result.getTotalCount()));
        }
        return playlists;
    }
}
