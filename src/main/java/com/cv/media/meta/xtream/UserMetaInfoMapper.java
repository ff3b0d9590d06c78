/*
 * Turns a batch of playlist results into display rows for an RxJava map step; unlike the batch
 * playlist mappers it adds nothing to the service's caches, and every row gets the response-wide
 * total count.
 */
package com.cv.media.meta.xtream;

import com.cv.media.base.log.AppLogger;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.core.http.entity.PlaylistResult;

import base.common.lib.api.net.response.ListResponse;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class UserMetaInfoMapper implements Function<ListResponse<PlaylistResult>, List<ContentRow>> {

    final MetaServiceImpl service;

    UserMetaInfoMapper(MetaServiceImpl service) {
        this.service = service;
    }

    @Override
    public List<ContentRow> apply(ListResponse<PlaylistResult> result) {
        List<ContentRow> playlists = new ArrayList<>();
        for (PlaylistResult data : result.getResult()) {
            // Null entries are logged and skipped.
            if (data == null) {
                AppLogger.d("MetaManager", "------>batchUserMetaInfo data is null");
                continue;
            }
            playlists.add(service.buildBatchPlaylistModel(data, result.getTotalCount()));
        }
        return playlists;
    }

}
