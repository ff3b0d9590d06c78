package com.cv.media.ui.column.ui;

import java.util.Arrays;
import java.util.List;

import app.home.waterfall.ui.row.item.model.PlayItem;
import app.home.waterfall.ui.row.item.model.ProgressItem;
import app.home.waterfall.ui.row.item.model.VideoItem;

/** Which item classes have cards worth keeping rather than recycling: the poster cards. */
public final class RowCacheHelper {
    private static final List<Class<?>> CACHEABLE = Arrays.asList(VideoItem.class, ProgressItem.class, PlayItem.class);

    private RowCacheHelper() {
    }

    public static boolean isCacheable(Class<?> cls) {
        return CACHEABLE.contains(cls);
    }
}
