package com.cv.media.ui.listgrid;

/** A card of the grid: its title and its image. */
public class ListGridItem {
    public final String title;
    public final String image;

    public ListGridItem(String title, String image) {
        this.title = title;
        this.image = image;
    }
}
