/*
 * Stand-in for the media player engine's player wrapper (ijkplayer fork, served on no registry):
 * hands every call to the wrapped player.
 */
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class MediaPlayerProxy implements IMediaPlayer {
    protected final IMediaPlayer mBackEndMediaPlayer;

    public MediaPlayerProxy(IMediaPlayer backEndMediaPlayer) {
        mBackEndMediaPlayer = backEndMediaPlayer;
    }

    public IMediaPlayer getInternalMediaPlayer() { return mBackEndMediaPlayer; }
    public ITrackInfo[] getTrackInfo() { return mBackEndMediaPlayer.getTrackInfo(); }
    public void setTrack(int trackType, int index) { mBackEndMediaPlayer.setTrack(trackType, index); }
    public long getDuration() { return mBackEndMediaPlayer.getDuration(); }
    public long getCurrentPosition() { return mBackEndMediaPlayer.getCurrentPosition(); }
    public void seekTo(long position) { mBackEndMediaPlayer.seekTo(position); }
    public int getVideoWidth() { return mBackEndMediaPlayer.getVideoWidth(); }
    public int getVideoHeight() { return mBackEndMediaPlayer.getVideoHeight(); }
    public void setDataSource(String path) { mBackEndMediaPlayer.setDataSource(path); }
    public void prepareAsync() { mBackEndMediaPlayer.prepareAsync(); }
    public void start() { mBackEndMediaPlayer.start(); }
    public void release() { mBackEndMediaPlayer.release(); }
    /**
     * These three wrap even a null listener, which throws once its event fires; ijkplayer passes
     * null on.
     */
    public void setOnPreparedListener(OnPreparedListener l) { mBackEndMediaPlayer.setOnPreparedListener(mp -> l.onPrepared(this)); }
    public void setOnCompletionListener(OnCompletionListener l) { mBackEndMediaPlayer.setOnCompletionListener(mp -> l.onCompletion(this)); }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { mBackEndMediaPlayer.setOnSeekCompleteListener(mp -> l.onSeekComplete(this)); }
    /**
     * The listener gets the wrapped player, not this proxy as in ijkplayer.
     */
    public void setOnTimedTextListener(OnTimedTextListener l) { mBackEndMediaPlayer.setOnTimedTextListener(l); }
}
