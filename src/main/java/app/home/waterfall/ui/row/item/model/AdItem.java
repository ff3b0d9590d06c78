package app.home.waterfall.ui.row.item.model;

/** One card of a home row; id is the content (or notice) id, message the text of a text ad. */
public class AdItem {
    public long id;
    public String name;
    public String title;
    public String image;
    public String message;
}
