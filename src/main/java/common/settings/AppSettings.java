package common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cv.media.lib.common_utils.provider.AppContext;

/** The user's app settings, kept in the preferences file "app_settings". */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** Whether subtitles are shown from the start; off until the user turns them on. */
    public boolean isSubtitleEnabled() {
        return prefs().getBoolean("subtitle_enabled", false);
    }

    /** The subtitle language code the user chose (e.g. "pt"), or null for none. */
    public String getSubtitleLanguage() {
        return prefs().getString("subtitle_language", null);
    }
}
