/*
 * Process-wide single client whose one call returns an RxJava Observable of ApiResult.
 */
package core.common.base.data.source.remote;

import core.common.base.data.net.response.ApiResult;

import io.reactivex.Observable;

/** Client of the vendor's app API. */
public final class ApiRepository {
    private static final ApiRepository INSTANCE = new ApiRepository();

    private ApiRepository() {
    }

    public static ApiRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Each subscriber gets onError with an IllegalStateException and no items, so callers reach
     * only their error path.
     */
    public Observable<ApiResult> fetchContactConfig() {
        return Observable.error(new IllegalStateException(
                "fetching the contact config needs the vendor's app API server, which is not available"));
    }
}
