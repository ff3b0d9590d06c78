package com.cv.media.c.ui.column.widget;

import android.content.Context;

/** The banner of several items; in kids mode its text is larger. */
public class KidsBannerWidget extends PlayWidget {
    public KidsBannerWidget(Context context, boolean kidsMode) {
        super(context);
        if (kidsMode) text.setTextSize(20f);
    }
}
