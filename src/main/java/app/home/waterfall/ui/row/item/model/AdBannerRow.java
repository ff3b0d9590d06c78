package app.home.waterfall.ui.row.item.model;

/** A banner ad. */
public class AdBannerRow extends AdItem {
}
