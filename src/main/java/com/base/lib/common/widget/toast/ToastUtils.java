/*
 * Shows short toasts. showWithIcon builds its own TextView in place of the default toast layout
 * and sets the icon as a left compound drawable, vertically centred against the text.
 */
package com.base.lib.common.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** Short toasts, plain or with an icon left of the text. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showWithIcon(Context context, String msg, int icon) {
        TextView text = new TextView(context);
        text.setText(msg);
        text.setGravity(Gravity.CENTER_VERTICAL);
        // icon is a drawable resource id; the zeros leave the top, right and bottom slots empty.
        text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
