package com.cv.media.m.meta.common.item;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cv.media.c.server.model.Meta;

/** Opens a title's detail screen (route /vod/detail) with its id and kind. */
public final class MetaNavigator {
    private MetaNavigator() {
    }

    public static void open(Activity activity, Meta meta) {
        ARouter.getInstance().build("/vod/detail")
                .withLong("metaId", meta.getMetaId())
                .withString("metaType", String.valueOf(meta.getMetaType()))
                .navigation(activity);
    }
}
