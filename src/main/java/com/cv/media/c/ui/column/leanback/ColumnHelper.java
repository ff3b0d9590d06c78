package com.cv.media.c.ui.column.leanback;

public final class ColumnHelper {
    private ColumnHelper() {
    }

    /** keepViews: the row's item views are kept for their items instead of being recycled. */
    public static void configure(ColumnAdapter adapter, boolean keepViews) {
        adapter.keepViews = keepViews;
    }
}
