/*
 * Process-wide singleton that passes IMDb searches through to the media backend's ApiClient.
 */
package media.core.lib.app.data.repository;

import com.cv.media.c.server.model.Meta;
import com.cv.media.core.http.api.ApiClient;

import base.common.lib.api.net.response.ListResponse;

import io.reactivex.Observable;

/** The metas of the media backend (ApiClient). */
public final class MetaRepository {
    private static final MetaRepository INSTANCE = new MetaRepository();

    private MetaRepository() {
    }

    public static MetaRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The arguments go to ApiClient unchanged, and its Observable is returned as is, so paging and
     * errors follow ApiClient's rules.
     */
    public Observable<ListResponse<Meta>> searchByImdb(String imdbId, String imdbName, int pageNo) {
        return ApiClient.instance().searchByImdb(imdbId, imdbName, pageNo);
    }
}
