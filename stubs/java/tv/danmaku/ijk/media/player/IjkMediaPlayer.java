/*
 * Stand-in for the media player engine's own player (ijkplayer fork, served on no registry); plays
 * nothing, see AbstractMediaPlayer.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    @Override
    public void selectTrack(int track) {
        super.selectTrack(track);
    }
}
