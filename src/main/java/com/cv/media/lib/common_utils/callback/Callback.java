package com.cv.media.lib.common_utils.callback;

/** A one-method callback that receives a value. */
public interface Callback<T> {
    void call(T data);
}
