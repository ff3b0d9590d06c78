/*
 * Observer that turns one search API response into the view model's metas LiveData: a response
 * whose result is null, or any error, posts null, and otherwise the result's meta list is posted;
 * subscription and completion events are ignored.
 */
package com.cv.media.m.meta.vod.search.vm;

import com.cv.media.c.server.model.Meta;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import media.core.lib.app.data.model.MetasResult;
import media.core.lib.app.net.response.ApiResponse;
import media.core.lib.util.log.AppLogger;

class MetasSubscriber implements Observer<ApiResponse<MetasResult>> {

    final SearchViewModel model;

    MetasSubscriber(SearchViewModel model) {
        this.model = model;
    }

    @Override
    public void onSubscribe(Disposable d) {}

    @Override
    public void onNext(ApiResponse<MetasResult> metasResultApiResponse) {
        if (metasResultApiResponse.getResult() == null) {
            model.metas.postValue(null);
        } else {
            List<Meta> metas = metasResultApiResponse.getResult().getMetas();
            model.metas.postValue(metas);
        }
    }

    @Override
    public void onError(Throwable e) {
        // The error is logged under the view model's tag, then the same null is posted as for a
        // response with no result.
        AppLogger.log(SearchViewModel.TAG, e.getMessage());
        model.metas.postValue(null);
    }

    @Override
    public void onComplete() {}
}
