package com.cv.media.c.interfaces.service.vod;

/** A text tag of a card and where it sits. */
public class TagItem {
    public enum TagPosition {
        TOP_LEFT, TOP_MIDDLE, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_MIDDLE, MIDDLE_RIGHT, BOTTOM_MIDDLE
    }

    public String text;
    public boolean rating;
    public TagPosition position;

    public void setText(String text) { this.text = text; }
    public void setRating(boolean rating) { this.rating = rating; }
    public void setPosition(TagPosition position) { this.position = position; }
}
