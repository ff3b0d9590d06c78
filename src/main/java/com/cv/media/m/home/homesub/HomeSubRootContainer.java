package com.cv.media.m.home.homesub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The root of a home sub-page: the content view first, the loading and reload overlays above it. */
public class HomeSubRootContainer extends RelativeLayout {
    public HomeSubRootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
