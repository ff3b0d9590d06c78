package com.cv.media.c.interfaces.service.settings;

import com.alibaba.android.arouter.facade.template.IProvider;

/** The user's playback settings, found through ARouter. */
public interface ISettingsService extends IProvider {
    /** Whether subtitles are on; def while the user has not chosen. */
    boolean subtitleEnabled(boolean def);

    /** The preferred audio language; empty while the user has not chosen. */
    String audioLanguage();

    /** Whether the home rows preview trailers. */
    boolean isTrailerPreviewEnabled();
}
