package com.cv.media.c.ui.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** An entry of a screen's side menu (drawer): its label shows while the drawer is open. */
public class MenuItemView extends TextView {
    private CharSequence label;

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setExpanded(boolean expanded) {
        if (label == null) label = getText();
        setText(expanded ? label : "");
    }
}
