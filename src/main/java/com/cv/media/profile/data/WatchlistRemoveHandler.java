package com.cv.media.profile.data;

import base.common.lib.api.net.response.ApiResponse;
import io.reactivex.functions.Function;

/** Passes a profile answer to ProfileRepository.onWatchlistRemoved, which mirrors a success into Room. */
class WatchlistRemoveHandler implements Function<ApiResponse, ApiResponse> {
    private final ProfileRepository repository;
    private final long metaId;

    WatchlistRemoveHandler(ProfileRepository repository, long metaId) {
        this.repository = repository;
        this.metaId = metaId;
    }

    @Override
    public ApiResponse apply(ApiResponse r) {
        return repository.onWatchlistRemoved(metaId, r);
    }
}
