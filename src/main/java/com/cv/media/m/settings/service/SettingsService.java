/*
 * Reads three playback settings from the AppPrefs singleton on every call; nothing is cached, so a
 * stored change shows on the next read.
 */
package com.cv.media.m.settings.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cv.media.c.interfaces.service.settings.ISettingsService;

import base.core.app.common.storage.prefs.AppPrefs;

/** The playback settings kept in the app's preferences. */
@Route(path = "/settings/service")
public class SettingsService implements ISettingsService {
    @Override
    public boolean subtitleEnabled(boolean def) {
        // The caller's default applies only when the key has never been stored.
        return AppPrefs.getInstance().getBoolean("subtitle_enabled", def);
    }

    @Override
    public String audioLanguage() {
        // With no stored language, the result is an empty string rather than null.
        return AppPrefs.getInstance().getString("audio_language", "");
    }

    @Override
    public boolean isTrailerPreviewEnabled() {
        // Trailer previews count as on unless they were stored as off.
        return AppPrefs.getInstance().getBoolean("trailer_preview", true);
    }

    @Override
    public void init(Context context) {
    }
}
