package com.cv.media.core.http.entity;

import com.cv.media.c.server.model.Meta;

import java.util.List;

/** A playlist with its metas and their total; status 99 disables it. */
public class PlaylistResult {
    private Playlist playlist;
    private List<Meta> metas;
    private Integer playlistStatus;
    private Integer totalCount;

    public Playlist getPlaylist() { return playlist; }
    public List<Meta> getMetas() { return metas; }
    public Integer getPlaylistStatus() { return playlistStatus; }
    public Integer getTotalCount() { return totalCount; }
}
