/*
 * Caches the playlist result under the metaId fixed at construction and then builds the home
 * section list from the same response; a null result is ignored by the caching step and gives a
 * list with no rows.
 */
package com.cv.media.meta.xtream;

import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.core.http.entity.PlaylistResult;

import base.common.lib.api.net.response.ItemResponse;

import io.reactivex.functions.Function;

class HomeSectionMapper implements Function<ItemResponse<PlaylistResult>, VodItemList> {
    final MetaServiceImpl service;
    final long metaId;

    HomeSectionMapper(MetaServiceImpl service, long metaId) {
        this.service = service;
        this.metaId = metaId;
    }

    @Override
    public VodItemList apply(ItemResponse<PlaylistResult> result) {
        service.cacheDetail(metaId, result.getResult());
        return service.buildHomeSectionList(result);
    }
}
