/*
 * Re-exports three layout ids from the app's R class; VodMediaPlayer uses m_player_activity as its
 * content view.
 */
package com.cv.media.m.player;

import com.valor.mfc.droid.tvapp.generic.listas.R;

/** The player module's layouts. */
public final class PlayerLayouts {
    public static final int m_player_activity = R.layout.m_player_activity;
    public static final int m_player_layout_vod_dialog_resolution_item = R.layout.m_player_layout_vod_dialog_resolution_item;
    public static final int m_player_layout_play_source_list_items = R.layout.m_player_layout_play_source_list_items;

    private PlayerLayouts() {
    }
}
