package com.cv.media.m.meta;

/** The binding variable ids of the meta screens' layouts (what data binding would generate). */
public final class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;

    private BR() {
    }
}
