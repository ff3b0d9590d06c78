/*
 * Maps a single home-section response to a section list for an RxJava map step, first caching the
 * response's playlist and metas under the id given at construction, then building one row per
 * meta.
 */
package com.cv.media.meta.xtream;

import com.cv.media.c.interfaces.service.vod.VodItemList;
import com.cv.media.core.http.entity.PlaylistResult;

import base.common.lib.api.net.response.ItemResponse;

import io.reactivex.functions.Function;

class HomeSectionAltMapper implements Function<ItemResponse<PlaylistResult>, VodItemList> {

    final MetaServiceImpl service;
    final long metaId;

    HomeSectionAltMapper(MetaServiceImpl service, long metaId) {
        this.service = service;
        this.metaId = metaId;
    }

    @Override
    public VodItemList apply(ItemResponse<PlaylistResult> result) {
        service.cacheDetail(metaId, result.getResult());
        return service.buildHomeSectionList(result);
    }

}
