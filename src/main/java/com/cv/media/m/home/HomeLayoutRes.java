/*
 * Holds the app's layout ids for the home screen and its sub-pages in one class; HomeActivity sets
 * its content from home_activity here.
 */
package com.cv.media.m.home;

import com.valor.mfc.droid.tvapp.generic.listas.R;

/** The home module's layouts. */
public final class HomeLayoutRes {
    public static final int home_activity = R.layout.home_activity;
    public static final int home_v_home_sub_waterfall = R.layout.home_v_home_sub_waterfall;
    public static final int home_v_home_sub_mylist = R.layout.home_v_home_sub_mylist;
    public static final int home_v_home_sub_listgrid = R.layout.home_v_home_sub_listgrid;

    private HomeLayoutRes() {
    }
}
