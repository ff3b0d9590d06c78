package com.cv.media.profile.data;

import base.common.lib.api.net.response.ApiResponse;
import io.reactivex.functions.Function;

/** Passes a profile answer to ProfileRepository.onFavoriteRemoved, which mirrors a success into Room. */
class FavoriteRemoveHandler implements Function<ApiResponse, ApiResponse> {
    private final ProfileRepository repository;
    private final long metaId;

    FavoriteRemoveHandler(ProfileRepository repository, long metaId) {
        this.repository = repository;
        this.metaId = metaId;
    }

    @Override
    public ApiResponse apply(ApiResponse r) {
        return repository.onFavoriteRemoved(metaId, r);
    }
}
