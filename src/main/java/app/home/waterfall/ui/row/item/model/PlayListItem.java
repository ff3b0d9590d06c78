package app.home.waterfall.ui.row.item.model;

/** A playlist card. */
public class PlayListItem extends AdItem {
}
