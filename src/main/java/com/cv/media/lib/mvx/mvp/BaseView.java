package com.cv.media.lib.mvx.mvp;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/** A view of the MVP pages: the screen it shows on. */
public interface BaseView {
    Context getContext();

    FragmentActivity getActivity();
}
