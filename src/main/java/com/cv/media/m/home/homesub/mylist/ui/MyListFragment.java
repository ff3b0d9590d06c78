package com.cv.media.m.home.homesub.mylist.ui;

import android.os.Bundle;

import com.cv.media.c.interfaces.service.play.IPlayService;
import com.cv.media.m.home.HomeLayoutRes;
import com.cv.media.m.home.homesub.contract.WaterFallContract;
import com.cv.media.m.home.homesub.waterfall.ui.WaterFallFragment;

import d.a.a.a.d.a_2;

public class MyListFragment extends WaterFallFragment implements WaterFallContract {
    @Override
    public int getLayoutRes() {
        return HomeLayoutRes.home_v_home_sub_mylist;
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        // The bundle must be non-null. "CACHE_ID" must hold a String or be absent, or the cast
        // throws.
        a_2.c().g(IPlayService.class).restoreFromCache(d2(), (String) bundle.get("CACHE_ID"));
    }
}
