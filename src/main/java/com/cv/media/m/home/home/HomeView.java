package com.cv.media.m.home.home;

import com.cv.media.lib.mvx.mvp.BaseView;

/** The home screen, as the sender and receiver of the sub-pages' view args. */
public interface HomeView extends BaseView {
}
