package app.home.waterfall.ui.row.item.model;

/** A big (video) ad. */
public class AdVideoRow extends AdItem {
}
