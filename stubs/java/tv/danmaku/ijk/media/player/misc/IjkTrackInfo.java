/*
 * Stand-in for the media player engine's track description (ijkplayer fork, served on no registry):
 * the type and language it was given.
 */
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo implements ITrackInfo {
    private final int type;
    private final String language;

    public IjkTrackInfo(int type, String language) {
        this.type = type;
        this.language = language;
    }

    public int getTrackType() { return type; }
    public String getLanguage() { return language; }
}
