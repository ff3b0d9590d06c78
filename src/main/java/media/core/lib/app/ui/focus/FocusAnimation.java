package media.core.lib.app.ui.focus;

import android.content.Context;
import android.view.View;

/** Grows the focused view a little and shrinks it back when it loses focus; an attached frame follows it. */
public class FocusAnimation {
    static final float SCALE = 1.08f;
    private FocusBackground background;

    public FocusAnimation(Context context) {
    }

    public void attachBackground(FocusBackground background) {
        this.background = background;
    }

    public void onFocusGained(View view) {
        view.animate().scaleX(SCALE).scaleY(SCALE).setDuration(150).start();
        if (background != null) background.moveTo(view, SCALE);
    }

    public void onFocusLost(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }
}
