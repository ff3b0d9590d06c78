/*
 * Receives the hot key entry whose button was clicked in HotKeyFlexLayout.
 */
package com.cv.media.m.netdisk.view;

import com.cv.media.c.dao.hotkey.entity.HotKeyEntry;

public interface HotKeyClickListener {
    void onHotKeyClick(HotKeyEntry hotKeyEntity);
}
