package app.home.waterfall.ui.row.item.model;

/** A landscape video card. */
public class HorizontalVideoItem extends VideoItem {
}
