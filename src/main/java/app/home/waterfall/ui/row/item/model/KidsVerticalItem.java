package app.home.waterfall.ui.row.item.model;

/** A kids portrait card. */
public class KidsVerticalItem extends VideoItem {
    public String badge;
}
