package com.cv.media.lib.common_utils.function;

/** Work that loads one value, run off the main thread. */
public interface LoadTask<T> {
    T load() throws Exception;
}
