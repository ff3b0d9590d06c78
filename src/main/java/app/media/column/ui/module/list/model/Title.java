package app.media.column.ui.module.list.model;

/** The title of a row. */
public class Title {
}
