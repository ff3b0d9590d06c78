package com.cv.media.c.ui.button;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatButton;

/** The common button: a text with optional icons around it. */
public class UIButton extends AppCompatButton {

    public UIButton(Context context) {
        super(context);
    }

    /** Icons keep their own size; a null icon leaves that side empty. */
    public void setTextWithIcons(CharSequence text, Drawable left, Drawable top, Drawable right) {
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, null);
    }
}
