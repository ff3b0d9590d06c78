package com.cv.media.m.meta.vod.recycle;

/** Where a list goes when one of its entries is chosen. */
public interface Navigator<D> {
    void navigate(D target, int position);
}
