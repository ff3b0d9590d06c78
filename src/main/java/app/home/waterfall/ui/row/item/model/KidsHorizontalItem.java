package app.home.waterfall.ui.row.item.model;

/** A kids landscape card. */
public class KidsHorizontalItem extends VideoItem {
    public String badge;
}
