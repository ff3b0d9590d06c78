/*
 * Stand-in for the media player engine (a fork of ijkplayer that no registry serves): only the
 * members the code calls so far.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    long getDuration();

    long getCurrentPosition();

    void seekTo(long position);
}
