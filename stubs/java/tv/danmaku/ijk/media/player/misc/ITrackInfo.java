/*
 * Stand-in for the media player engine's track description (ijkplayer fork, served on no registry).
 * Only the members the code calls.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int getTrackType();

    String getLanguage();
}
