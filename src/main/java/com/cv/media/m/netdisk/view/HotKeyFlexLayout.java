/*
 * Rebuilds its children from a list of hot key entries, one TextView per entry labelled with that
 * entry's keyword. Each button's click hands its own entry to whichever listener is set at that
 * moment.
 */
package com.cv.media.m.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cv.media.c.dao.hotkey.entity.HotKeyEntry;

import java.util.List;

/** The hot keys as a row of focusable buttons; a click hands the entry to the listener. */
public class HotKeyFlexLayout extends LinearLayout {
    private HotKeyClickListener mHotKeyClickListener;

    public HotKeyFlexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Old buttons are removed first, so a repeated call replaces the row instead of appending to
     * it; an empty list leaves the row empty.
     */
    public void setViewData(List<HotKeyEntry> keys) {
        removeAllViews();
        for (final HotKeyEntry key : keys) {
            TextView button = new TextView(getContext());
            button.setText(key.getKeyword());
            button.setFocusable(true);
            // These padding values are raw pixels, not dp.
            button.setPadding(16, 8, 16, 8);
            // The listener field is read at click time, so a listener set after setViewData still
            // gets clicks; with none set, a click does nothing.
            button.setOnClickListener(v -> {
                if (mHotKeyClickListener != null) mHotKeyClickListener.onHotKeyClick(key);
            });
            addView(button);
        }
    }

    public void setMHotKeyClickListener(HotKeyClickListener listener) {
        mHotKeyClickListener = listener;
    }
}
