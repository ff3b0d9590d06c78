package com.cv.media.m.home.homesub.mylist.ui;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The grids of the open list pages: a page attaches its grid when its view is made and detaches it when it is destroyed. */
public final class MyListManager {
    private static final MyListManager INSTANCE = new MyListManager();
    private final Set<View> attached = Collections.newSetFromMap(new WeakHashMap<>());

    public static MyListManager getInstance() {
        return INSTANCE;
    }

    public void attach(View grid) {
        attached.add(grid);
    }

    public void detach(View grid) {
        attached.remove(grid);
    }
}
