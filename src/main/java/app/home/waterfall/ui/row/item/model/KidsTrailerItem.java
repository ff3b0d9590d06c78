package app.home.waterfall.ui.row.item.model;

/** A kids trailer banner item. */
public class KidsTrailerItem extends PlayItem {
    public String badge;
}
