package com.cv.media.profile.data;

import com.cv.media.core.dao.entity.WatchlistItem;
import base.common.lib.api.net.response.ApiResponse;
import io.reactivex.functions.Function;

/** Passes a profile answer to ProfileRepository.onWatchlistAdded, which mirrors a success into Room. */
class WatchlistAddHandler implements Function<ApiResponse, ApiResponse> {
    private final ProfileRepository repository;
    private final WatchlistItem item;

    WatchlistAddHandler(ProfileRepository repository, WatchlistItem item) {
        this.repository = repository;
        this.item = item;
    }

    @Override
    public ApiResponse apply(ApiResponse r) {
        return repository.onWatchlistAdded(item, r);
    }
}
