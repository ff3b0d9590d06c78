package app.home.waterfall.ui.row.item.model;

/** A person card. */
public class CelebItem extends AdItem {
}
