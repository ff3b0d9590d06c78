/*
 * Stand-in for the onboarding-guide library com.guide.layer.lib.core (served on no registry):
 * only the members the app calls. A guide is a layout laid over the screen next to an anchor view;
 * its next button closes it and calls onNext, and a positive duration closes it as a timeout.
 */
package com.guide.layer.lib.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class GuideManager {
    private static final GuideManager INSTANCE = new GuideManager();

    public static GuideManager getInstance() {
        return INSTANCE;
    }

    public void show(final GuideItem item) {
        final ViewGroup content = item.activity.findViewById(android.R.id.content);
        final FrameLayout layer = new FrameLayout(item.activity);
        layer.setClickable(true);
        final View guide = LayoutInflater.from(item.activity).inflate(item.layout, layer, false);
        layer.addView(guide);
        int[] at = new int[2];
        item.anchor.getLocationInWindow(at);
        guide.setTranslationX(at[0] + item.offsetX);
        guide.setTranslationY(at[1] + (item.position == GuidePosition.TOP ? item.anchor.getHeight() : 0) + item.offsetY);
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Runnable[] close = new Runnable[1];
        View next = guide.findViewById(item.nextId);
        if (next != null) {
            next.setOnClickListener(v -> {
                close[0].run();
                item.callback.onNext();
            });
            if (item.focusNext) next.requestFocus();
        }
        close[0] = () -> {
            if (layer.getParent() == null) return;
            content.removeView(layer);
            item.callback.onDismiss(false);
        };
        if (item.duration > 0) {
            layer.postDelayed(() -> {
                if (layer.getParent() == null) return;
                content.removeView(layer);
                item.callback.onDismiss(true);
            }, item.duration);
        }
    }

    public static class GuideItem {
        final Activity activity;
        final View anchor;
        final int layout, nextId;
        final boolean focusNext;
        final GuideCallback callback;
        GuidePosition position = GuidePosition.TOP;
        int offsetX, offsetY, duration;

        public GuideItem(Activity activity, View anchor, int layout, int color, int nextId, boolean focusNext,
                         String tag, int shape, GuideCallback callback) {
            this.activity = activity;
            this.anchor = anchor;
            this.layout = layout;
            this.nextId = nextId;
            this.focusNext = focusNext;
            this.callback = callback;
        }

        /** Milliseconds before the guide closes by itself; -1 keeps it until next is pressed. */
        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setOffset(GuidePosition position, int x, int y) {
            this.position = position;
            this.offsetX = x;
            this.offsetY = y;
        }
    }
}
