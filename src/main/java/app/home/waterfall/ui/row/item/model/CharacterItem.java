package app.home.waterfall.ui.row.item.model;

/** A character card. */
public class CharacterItem extends AdItem {
}
