/*
 * Builds one display row from a page of metas. Each meta becomes a content item with ids, images,
 * certificates, rating text, tags and its first trailer; the row takes the playlist id given at
 * construction and the response's total count, and all metas are then put into the service's
 * shared meta cache for later lookup by id.
 */
package com.cv.media.meta.xtream;

import com.alibaba.android.arouter.utils.TextUtils;
import com.cv.media.base.log.AppLogger;
import com.cv.media.c.interfaces.service.vod.ContentItem;
import com.cv.media.c.interfaces.service.vod.ContentRow;
import com.cv.media.c.server.model.Meta;

import base.common.lib.api.net.response.ListResponse;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class MetaPageMapper implements Function<ListResponse<Meta>, ContentRow> {

    final MetaServiceImpl service;
    final long metaId;

    MetaPageMapper(MetaServiceImpl service, long metaId) {
        this.service = service;
        this.metaId = metaId;
    }

    @Override
    public ContentRow apply(ListResponse<Meta> result) {
        ContentRow mPlaylistModel = new ContentRow();
        List<ContentItem> listItems = new ArrayList<>();
        // result.getResult() must be non-null.
        for (Meta fetch : result.getResult()) {
            ContentItem listItem = new ContentItem();
            listItem.setId(fetch.getMetaId());
            listItem.setId2(fetch.getMetaId2());
            listItem.setPoster(fetch.getPoster());
            listItem.setBackdrop(fetch.getBackdrop());
            listItem.setExtra(fetch.getExtra());
            listItem.setCertificates(service.getCertificateList(fetch.getCertificates()));
            // Only a linked value of exactly 1 counts as linked; e.g. 0 or 2 give false.
            listItem.setLinked(fetch.getLinked() == 1);
            listItem.setName(fetch.getTitle());
            // Concatenating with an empty string turns the rating into text, e.g. 7 becomes "7".
            listItem.setRating(fetch.getRating() + "");
            listItem.detail().setTags(service.toTagList(fetch.getTags()));

            listItem.setType(fetch.getMetaType());
            // Only the first trailer is used, and only when its key is non-empty; otherwise the
            // item is left without a trailer key or source.
            if (fetch.getTrailerList() != null && fetch.getTrailerList().size() > 0) {
                if (!TextUtils.isEmpty(fetch.getTrailerList().get(0).getKey())) {
                    listItem.setTrailerKey(fetch.getTrailerList().get(0).getKey());
                    listItem.setTrailerSource(fetch.getTrailerList().get(0).getSource());
                }
            }
            listItems.add(listItem);
        }
        mPlaylistModel.setId(metaId);
        mPlaylistModel.total = result.getTotalCount();
        mPlaylistModel.setItems(listItems);
        // Every meta of the page is stored in the cache, keyed by its meta id.
        service.cacheMetas(result.getResult());
        AppLogger.d("MetaManager", "------>filter result mPlaylistModel.items.size() = " + mPlaylistModel.items.size());
        return mPlaylistModel;
    }
}
