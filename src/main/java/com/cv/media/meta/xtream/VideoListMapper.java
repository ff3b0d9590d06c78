/*
 * Maps a paged playlist response to one row: it caches the page under the id given at
 * construction, builds the row with the response's total count, and fails the stream when no row
 * can be built.
 */
package com.cv.media.meta.xtream;

import com.cv.media.base.log.AppLogger;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.core.http.entity.PlaylistPage;

import base.common.lib.api.net.response.ItemResponse;

import io.reactivex.functions.Function;

class VideoListMapper implements Function<ItemResponse<PlaylistPage>, ContentRow> {
    final MetaServiceImpl service;
    final long metaId;

    VideoListMapper(MetaServiceImpl service, long metaId) {
        this.service = service;
        this.metaId = metaId;
    }

    @Override
    public ContentRow apply(ItemResponse<PlaylistPage> result) {
        service.cacheDetailPage(metaId, result.getResult());
        ContentRow mPlaylistModel = service.buildPlaylistModel(metaId, result.getResult(), result.getTotalCount());
        // buildPlaylistModel returns null when the page or its metas list is missing; throwing
        // here delivers that case to subscribers as onError.
        if (mPlaylistModel == null) {
            AppLogger.d("VideoFilter", "------>home list grid get video list result is null!");
            throw new RuntimeException("home list grid get video list result is null!");
        }
        return mPlaylistModel;
    }
}
