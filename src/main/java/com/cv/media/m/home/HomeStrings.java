/*
 * Holds the string resource ids the home module uses, each copied from the app's R class, with a
 * private constructor so that no instances are made. These are ids, not text: they must be
 * resolved through a Context, for example MVPBasePresenter.getString.
 */
package com.cv.media.m.home;

import com.valor.mfc.droid.tvapp.generic.listas.R;

/** The home module's strings. */
public final class HomeStrings {
    public static final int home_reload = R.string.home_reload;
    public static final int home_loading = R.string.home_loading;
    public static final int home_fav_hint = R.string.home_fav_hint;
    public static final int home_history_hint = R.string.home_history_hint;
    public static final int home_watchlist_hint = R.string.home_watchlist_hint;
    public static final int home_cache_hint = R.string.home_cache_hint;
    public static final int home_watched_hint = R.string.home_watched_hint;
    public static final int c_ui_no_connected_video = R.string.c_ui_no_connected_video;

    private HomeStrings() {
    }
}
