package com.cv.media.m.home.home;

/** The home screen, as the sender and receiver of the sub-pages' view args. */
public interface HomeView {
}
