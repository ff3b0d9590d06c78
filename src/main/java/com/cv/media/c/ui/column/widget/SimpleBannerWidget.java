package com.cv.media.c.ui.column.widget;

import android.content.Context;

/** The banner of one item: no position shown. */
public class SimpleBannerWidget extends PlayWidget {
    public SimpleBannerWidget(Context context) {
        super(context);
        indicator.setVisibility(GONE);
    }
}
