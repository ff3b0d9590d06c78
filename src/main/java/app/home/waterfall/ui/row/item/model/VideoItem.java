package app.home.waterfall.ui.row.item.model;

/** A portrait video card; list: the card opens a list, not a title. */
public class VideoItem extends AdItem {
    public String score;
    public String label;
    public boolean playable;
    public boolean list;
}
