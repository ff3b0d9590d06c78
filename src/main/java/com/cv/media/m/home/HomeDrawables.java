/*
 * Collects the drawable resource ids the home code uses, each copied from the app's R class, so
 * home code refers to HomeDrawables rather than the app package. The private constructor keeps it
 * a holder of constants only.
 */
package com.cv.media.m.home;

import com.valor.mfc.droid.tvapp.generic.listas.R;

/** The home module's drawables. */
public final class HomeDrawables {
    public static final int home_page_fail = R.drawable.home_page_fail;
    public static final int c_ui_progress_loading_circle_draw = R.drawable.c_ui_progress_loading_circle_draw;
    public static final int c_ui_ic_favorites = R.drawable.c_ui_ic_favorites;
    public static final int c_ui_ic_history = R.drawable.c_ui_ic_history;
    public static final int c_ui_ic_watchlist = R.drawable.c_ui_ic_watchlist;
    public static final int c_ui_ic_watchoffline = R.drawable.c_ui_ic_watchoffline;
    public static final int c_ui_ic_watched = R.drawable.c_ui_ic_watched;

    private HomeDrawables() {
    }
}
