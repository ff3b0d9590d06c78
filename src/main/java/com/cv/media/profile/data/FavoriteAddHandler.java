/*
 * An Rx map step: it hands each profile response, together with the favorite item fixed at
 * construction, to the repository and returns whatever the repository returns.
 */
package com.cv.media.profile.data;

import com.cv.media.core.dao.entity.FavoriteItem;
import base.common.lib.api.net.response.ApiResponse;
import io.reactivex.functions.Function;

/** Passes a profile answer to ProfileRepository.onFavoriteAdded, which mirrors a success into Room. */
class FavoriteAddHandler implements Function<ApiResponse, ApiResponse> {
    private final ProfileRepository repository;
    /**
     * The item is bound once, so each handler serves exactly one favorite.
     */
    private final FavoriteItem item;

    FavoriteAddHandler(ProfileRepository repository, FavoriteItem item) {
        this.repository = repository;
        this.item = item;
    }

    @Override
    public ApiResponse apply(ApiResponse r) {
        return repository.onFavoriteAdded(item, r);
    }
}
