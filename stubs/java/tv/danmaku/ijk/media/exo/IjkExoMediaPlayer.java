/*
 * Stand-in for the media player engine's ExoPlayer-backed player (ijkplayer fork, served on no
 * registry); plays nothing, see AbstractMediaPlayer.
 */
package tv.danmaku.ijk.media.exo;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkExoMediaPlayer extends AbstractMediaPlayer {
    /** The fork's list of text track names, in the order setTrack(259, index) takes them. */
    public ArrayList BBtxt() {
        ArrayList names = new ArrayList();
        for (ITrackInfo track : getTrackInfo()) if (track.getTrackType() == 3) names.add(track.getLanguage());
        return names;
    }
}
