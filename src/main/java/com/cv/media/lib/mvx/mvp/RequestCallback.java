package com.cv.media.lib.mvx.mvp;

/** The answer to a model request, delivered on the main thread. */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onError(Throwable err);
}
