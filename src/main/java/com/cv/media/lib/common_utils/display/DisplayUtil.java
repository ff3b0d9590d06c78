package com.cv.media.lib.common_utils.display;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** dp to pixels at the display's density, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
