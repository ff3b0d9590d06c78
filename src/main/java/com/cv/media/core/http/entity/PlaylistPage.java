package com.cv.media.core.http.entity;

import com.cv.media.c.server.model.Meta;

import java.util.List;

/** One page of a playlist with its metas; status 99 disables it. */
public class PlaylistPage {
    private Playlist playlist;
    private List<Meta> metas;
    private Integer playlistStatus;

    public Playlist getPlaylist() { return playlist; }
    public List<Meta> getMetas() { return metas; }
    public Integer getPlaylistStatus() { return playlistStatus; }
}
