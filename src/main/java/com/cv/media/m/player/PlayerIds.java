/*
 * Re-exports view ids from the app's R class as player package constants; VodMediaPlayer finds its
 * subtitle text view and subtitle switch through them.
 */
package com.cv.media.m.player;

import com.valor.mfc.droid.tvapp.generic.listas.R;

/** The player module's view ids. */
public final class PlayerIds {
    public static final int spinner = R.id.spinner, layout_name = R.id.layout_name, layout_time = R.id.layout_time;
    public static final int pure_player_sub_switch = R.id.pure_player_sub_switch, m_player_subtitle = R.id.m_player_subtitle;
    public static final int btn_text = R.id.btn_text;
    public static final int ImageManager = R.id.ImageManager, ItemCloud = R.id.ItemCloud, ItemFile = R.id.ItemFile;

    private PlayerIds() {
    }
}
