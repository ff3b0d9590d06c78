package app.media.column.ui.module.list.model;

/** The trailing "more" card of a row, shown like the row's items (itemClass). */
public class ItemData {
    public Class<?> itemClass;
}
