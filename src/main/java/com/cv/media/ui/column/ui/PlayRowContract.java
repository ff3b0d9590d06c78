package com.cv.media.ui.column.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cv.media.c.ui.column.leanback.PlayRowListener;

/** A trailer banner row: a play widget in place of the cards. */
public interface PlayRowContract extends RowContract {
    void setListener(PlayRowListener listener);

    void setPlayConfig(PlayConfig config);

    void setSoundEnabled(boolean opened);

    void attachFragment(FragmentManager fragmentManager, Fragment fragment);
}
