/*
 * Copies four VOD dialog item drawable ids from the app's R class into constants of the player
 * package.
 */
package com.cv.media.m.player;

import com.valor.mfc.droid.tvapp.generic.listas.R;

/** The player module's drawables. */
public final class PlayerDrawables {
    /**
     * Selected and unselected item backgrounds, each with a focused variant.
     */
    public static final int m_player_bg_vod_dialog_item_selected = R.drawable.m_player_bg_vod_dialog_item_selected;
    public static final int m_player_bg_vod_dialog_item_selected_focus = R.drawable.m_player_bg_vod_dialog_item_selected_focus;
    public static final int m_player_bg_vod_dialog_item_unselected = R.drawable.m_player_bg_vod_dialog_item_unselected;
    public static final int m_player_bg_vod_dialog_item_unselected_focus = R.drawable.m_player_bg_vod_dialog_item_unselected_focus;

    private PlayerDrawables() {
    }
}
