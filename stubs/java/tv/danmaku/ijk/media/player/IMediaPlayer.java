/*
 * Stand-in for the media player engine's player interface (a fork of ijkplayer that is served on no
 * registry). Only the members the code calls; it plays nothing.
 */
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public interface IMediaPlayer {
    ITrackInfo[] getTrackInfo();

    /** The fork's track switch by type (257 audio, 259 text) and index. */
    void setTrack(int trackType, int index);

    long getDuration();

    long getCurrentPosition();

    void seekTo(long position);

    int getVideoWidth();

    int getVideoHeight();

    void setDataSource(String path);

    void prepareAsync();

    void start();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, IjkTimedText text);
    }
}
