package com.cv.media.m.home.homesub.contract;

import android.os.Bundle;

import com.cv.media.m.home.homesub.waterfall.WaterFallPageView;

/** A waterfall page of the profile's lists: it also restores a cached play. */
public interface WaterFallContract extends WaterFallPageView {
    void restoreFromBundle(Bundle bundle);
}
