/*
 * Stand-in for the media player engine's player interface (a fork of ijkplayer that is served on no
 * registry). Only the members the code calls; it plays nothing.
 */
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public interface IMediaPlayer {
    ITrackInfo[] getTrackInfo();

    void setTrack(int trackType, int index);

    long getDuration();

    long getCurrentPosition();

    void seekTo(long position);
}
