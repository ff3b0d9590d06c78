package app.home.waterfall.ui.row.item.model;

/** A continue-watching card: watched percent and the episode to resume. */
public class ProgressItem extends AdItem {
    public int progress;
    public int seasonNumber;
    public int episodeNumber;
}
