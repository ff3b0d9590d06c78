/*
 * Shows the my-list page as a waterfall page with its own layout, and restores playback state from
 * a cache through the play service.
 */
package com.cv.media.m.home.homesub.mylist.ui;

import android.os.Bundle;

import com.cv.media.c.interfaces.service.play.IPlayService;
import com.cv.media.m.home.HomeLayoutRes;
import com.cv.media.m.home.homesub.contract.WaterFallContract;
import com.cv.media.m.home.homesub.waterfall.ui.WaterFallFragment;

import com.alibaba.android.arouter.launcher.ARouter;

public class MyListFragment extends WaterFallFragment implements WaterFallContract {
    @Override
    public int getLayoutRes() {
        return HomeLayoutRes.home_v_home_sub_mylist;
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        // The bundle must hold the cache id as a String under "CACHE_ID".
        ARouter.getInstance().navigation(IPlayService.class).restoreFromCache(getActivity(), (String) bundle.get("CACHE_ID"));
    }
}
