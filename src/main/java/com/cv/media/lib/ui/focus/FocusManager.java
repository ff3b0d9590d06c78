/*
 * Listens to global focus changes in an activity's window once attach registers it. On each move
 * the subclass may redirect focus through onFocusSearch; otherwise the old view's animation is
 * told it lost focus, the subclass hears onFocusGained, and then either the focus animation or,
 * only when no animation is set, the focus background follows the new view.
 */
package com.cv.media.lib.ui.focus;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import media.core.lib.app.ui.focus.FocusAnimation;
import media.core.lib.app.ui.focus.FocusBackground;

/**
 * Follows focus in a screen's window. On each move onFocusSearch may send focus elsewhere; then
 * onFocusGained runs and the current frame and animation go to the new view.
 */
public abstract class FocusManager implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private FocusBackground background;
    private FocusAnimation animation;

    public FocusManager(Activity activity) {
    }

    public abstract void onFocusGained(View currentFocus);

    public abstract View onFocusSearch(View currentFocus, View nextFocus);

    public void attach(Activity activity) {
        // Nothing is followed until this listener is registered on the decor view's tree.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    public void setBackground(FocusBackground background) {
        // A replaced background is detached; setting the same one again keeps it attached.
        if (this.background != null && this.background != background) this.background.detach();
        this.background = background;
    }

    public void setFocusedAnimation(FocusAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Focus left the window, so there is no view to decorate.
        if (newFocus == null) return;
        if (oldFocus != null) {
            View next = onFocusSearch(oldFocus, newFocus);
            // When the redirect succeeds, requestFocus fires this listener again for the chosen
            // view, which then gets the gained handling; this pass stops here.
            if (next != null && next != newFocus && next.requestFocus()) return;
            if (animation != null) animation.onFocusLost(oldFocus);
        }
        onFocusGained(newFocus);
        // The animation wins: the background moves only when no animation is set.
        if (animation != null) {
            animation.onFocusGained(newFocus);
        } else if (background != null) {
            background.moveTo(newFocus, 1f);
        }
    }
}
