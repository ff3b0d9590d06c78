/*
 * Holds each font file under assets/fonts and loads its Typeface once, on first use, then reuses
 * it.
 */
package ui.common.app.assets.fonts;

import android.graphics.Typeface;

import com.cv.media.lib.common_utils.provider.AppContext;

/** The app's fonts in assets/fonts, each loaded once. */
public enum Typefaces {
    menu("fonts/menu.ttf");

    private final String path;
    private Typeface typeface;

    Typefaces(String path) {
        this.path = path;
    }

    /**
     * synchronized, so two threads on a first call cannot both load the file. AppContext must
     * already hold a context when the first call comes.
     */
    public synchronized Typeface get() {
        if (typeface == null) typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), path);
        return typeface;
    }
}
