package com.cv.media.c.ui.textview;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

/** Text in the regular (not bold) face. */
public class RegularTextView extends AppCompatTextView {
    public RegularTextView(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT);
    }
}
