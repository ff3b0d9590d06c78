/*
 * Stand-in for the media player engine's timed-text cue (ijkplayer fork, served on no registry).
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

public final class IjkTimedText {
    private final String text;

    public IjkTimedText(Rect bounds, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
