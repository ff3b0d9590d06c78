package com.cv.media.m.player.subtitle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch: each click flips its state, then its click listeners hear of it. */
public class SlideSwitch extends View {
    private boolean state;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean getState() {
        return state;
    }

    @Override
    public boolean performClick() {
        state = !state;
        setActivated(state);
        return super.performClick();
    }
}
