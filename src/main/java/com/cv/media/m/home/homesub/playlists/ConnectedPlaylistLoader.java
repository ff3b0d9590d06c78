/*
 * Variant of PlaylistLoader whose getProfileItem always passes true as the flag to getProfileList,
 * not just for the two ids the base class checks.
 */
package com.cv.media.m.home.homesub.playlists;

import com.cv.media.c.interfaces.service.profile.IProfileService;
import com.cv.media.c.interfaces.service.vod.ContentRow;

import com.alibaba.android.arouter.launcher.ARouter;

public class ConnectedPlaylistLoader extends PlaylistLoader {

    @Override
    protected ContentRow getProfileItem(long id) {
        ContentRow r = ARouter.getInstance()
                .navigation(IProfileService.class)
                .getProfileList(id, true)
                .blockingFirst();
        r.fromProfile = true;
        return r;
    }
}
