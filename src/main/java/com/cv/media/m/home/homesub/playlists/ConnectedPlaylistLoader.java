package com.cv.media.m.home.homesub.playlists;

import com.cv.media.c.interfaces.service.profile.IProfileService;
import com.cv.media.c.interfaces.service.vod.ContentRow;

import d.a.a.a.d.a_2;

public class ConnectedPlaylistLoader extends PlaylistLoader {

    @Override
    protected ContentRow getProfileItem(long id) {
        // Unlike the parent class, this passes true for every id.
        ContentRow r = a_2.c()
                .g(IProfileService.class)
                .getProfileList(id, true)
                .d();
        r.fromProfile = true;
        return r;
    }
}
