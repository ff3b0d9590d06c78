/*
 * Stand-in for the media player engine's wrapper of Android's MediaPlayer (ijkplayer fork, served on
 * no registry); plays nothing, see AbstractMediaPlayer.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
    private final MediaPlayer internal = new MediaPlayer();

    public MediaPlayer getInternalMediaPlayer() {
        return internal;
    }
}
