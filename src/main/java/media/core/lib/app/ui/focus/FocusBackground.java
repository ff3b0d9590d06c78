/*
 * A white-stroked, transparent drawable that draws a focus frame in the overlay of the focused
 * view's root. moveTo attaches it to that overlay and sizes it to the scaled view; detach takes it
 * out.
 */
package media.core.lib.app.ui.focus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/** The frame drawn around the focused view, in the window's overlay. */
public class FocusBackground extends GradientDrawable {
    private final Context context;
    private ViewGroup host;

    public FocusBackground(Context context) {
        this.context = context;
        // The fill stays transparent, so only the stroke shows over the framed view.
        setColor(Color.TRANSPARENT);
        setStrokeWidth(2f);
    }

    /**
     * The stroke takes whole pixels: Math.round turns 2.4 into 2 and 2.5 into 3.
     */
    public void setStrokeWidth(float width) {
        setStroke(Math.round(width), Color.WHITE);
    }

    /** Frames the view, grown by scale around its centre. */
    public void moveTo(View view, float scale) {
        ViewGroup root = (ViewGroup) view.getRootView();
        // When focus moves to a view in another window, the frame first leaves the old overlay, so
        // it never sits in two overlays at once.
        if (host != root) {
            detach();
            host = root;
            host.getOverlay().add(this);
        }
        Rect r = new Rect();
        // The rect is the view's visible part in window coordinates, so a clipped view gets a
        // frame around its visible part only.
        view.getGlobalVisibleRect(r);
        // The rect grows by half the extra size on each side. A 200 x 100 rect at scale 1.08 gives
        // dx = round(200 * 0.08 / 2) = 8 and dy = 4.
        int dx = Math.round(r.width() * (scale - 1) / 2), dy = Math.round(r.height() * (scale - 1) / 2);
        setBounds(r.left - dx, r.top - dy, r.right + dx, r.bottom + dy);
    }

    public void detach() {
        if (host != null) host.getOverlay().remove(this);
        host = null;
    }
}
