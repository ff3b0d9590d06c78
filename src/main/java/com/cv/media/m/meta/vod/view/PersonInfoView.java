/*
 * Builds a scrolling column of TextViews. The private constructor sets up the focusable ScrollView
 * and its one vertical LinearLayout. Each public constructor then adds lines through line: one
 * line for the biography, or one line per award with first and second joined by four spaces.
 */
package com.cv.media.m.meta.vod.view;

import android.content.Context;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/** A person's biography, or their awards as rows of year and text, scrolling. */
public class PersonInfoView extends ScrollView {
    private final LinearLayout lines;

    private PersonInfoView(Context context) {
        super(context);
        setFocusable(true);
        lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        // The padding values are raw pixels, so they do not scale with screen density.
        lines.setPadding(32, 16, 32, 16);
        addView(lines);
    }

    public PersonInfoView(Context context, String biography) {
        this(context);
        line(biography);
    }

    public PersonInfoView(Context context, List<Pair<String, String>> awards) {
        this(context);
        for (Pair<String, String> award : awards) line(award.first + "    " + award.second);
    }

    private void line(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(0, 4, 0, 4);
        lines.addView(view);
    }
}
