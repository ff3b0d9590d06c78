/*
 * A trailer banner card: the AdItem fields plus a score, wide image, summary, duration and the
 * URLs it plays.
 */
package app.home.waterfall.ui.row.item.model;

import java.util.List;

/** A trailer banner item. */
public class PlayItem extends AdItem {
    public String score;
    public String wideImage;
    public String summary;
    public long duration;
    public List<String> playUrls;
}
