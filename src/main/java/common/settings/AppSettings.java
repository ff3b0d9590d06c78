package common.settings;

import base.core.app.common.storage.prefs.AppPrefs;

/** The user's app settings, kept in the app's preferences (AppPrefs), where the settings service keeps them too. */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /** Whether subtitles are shown from the start; off until the user turns them on. */
    public boolean isSubtitleEnabled() {
        return AppPrefs.getInstance().getBoolean("subtitle_enabled", false);
    }

    /** The subtitle language code the user chose (e.g. "pt"), or null for none. */
    public String getSubtitleLanguage() {
        return AppPrefs.getInstance().getString("subtitle_language", null);
    }
}
