/*
 * Stand-in for the media player engine (a fork of ijkplayer served on no registry): the players'
 * common part. It plays nothing: it reports the duration, size and tracks it was given for its data
 * source (GIVEN) and the position it was given or sought to; prepare, seek and reaching the end
 * (a seek to the duration) answer on the main looper.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    /** What each data source holds: set by whoever runs the stand-in. */
    public static final Map<String, Media> GIVEN = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public long duration, position;
    public Media media = new Media(0, 0, 0);
    private final Map<Integer, Integer> selected = new HashMap<>();
    private OnPreparedListener prepared;
    private OnCompletionListener completion;
    private OnSeekCompleteListener seek;
    private OnTimedTextListener text;

    public static class Media {
        final long duration;
        final int width, height;
        final ITrackInfo[] tracks;

        public Media(long duration, int width, int height, ITrackInfo... tracks) {
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.tracks = tracks;
        }
    }

    public void setDataSource(String path) {
        Media given = GIVEN.get(path);
        if (given != null) media = given;
    }

    public void prepareAsync() {
        MAIN.post(() -> {
            duration = media.duration;
            if (prepared != null) prepared.onPrepared(this);
        });
    }

    public void start() {
    }

    public void release() {
        MAIN.removeCallbacksAndMessages(null);
    }

    public long getDuration() { return duration; }
    public long getCurrentPosition() { return position; }
    public int getVideoWidth() { return media.width; }
    public int getVideoHeight() { return media.height; }
    public ITrackInfo[] getTrackInfo() { return media.tracks; }

    public void seekTo(long to) {
        position = to;
        MAIN.post(() -> {
            if (seek != null) seek.onSeekComplete(this);
            if (duration > 0 && position >= duration && completion != null) completion.onCompletion(this);
        });
    }

    public void setTrack(int trackType, int index) { selected.put(trackType, index); }

    /** The track last picked for a type (-1 for none). */
    public int getSelectedTrack(int trackType) {
        Integer index = selected.get(trackType);
        return index == null ? -1 : index;
    }

    protected void selectTrack(int track) {
        selected.put(media.tracks[track].getTrackType(), track);
    }

    public void setOnPreparedListener(OnPreparedListener l) { prepared = l; }
    public void setOnCompletionListener(OnCompletionListener l) { completion = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seek = l; }
    public void setOnTimedTextListener(OnTimedTextListener l) { text = l; }

    /** Hands a cue of the picked text track to the timed-text listener, as the engine would. */
    public void showText(String cue) {
        if (text != null) text.onTimedText(this, new IjkTimedText(null, cue));
    }
}
