/*
 * Wraps one named SharedPreferences file in private mode. Each getter reads a key and falls back
 * to the given default. Each put opens an editor and calls commit, which blocks until the value is
 * on disk. The file is looked up again on every call.
 */
package base.core.app.common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cv.media.lib.common_utils.provider.AppContext;

/** The app's preferences file; each put is written at once. */
public class AppPrefs {
    private static final AppPrefs INSTANCE = new AppPrefs("app_prefs");
    private final String name;

    /**
     * The constructor is package-private so that subclasses in this package, such as SecurePrefs,
     * can choose another file name.
     */
    AppPrefs(String name) {
        this.name = name;
    }

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) { return prefs().getString(key, def); }
    public int getInt(String key, int def) { return prefs().getInt(key, def); }
    public long getLong(String key, long def) { return prefs().getLong(key, def); }
    public boolean getBoolean(String key, boolean def) { return prefs().getBoolean(key, def); }
    public void putString(String key, String value) { prefs().edit().putString(key, value).commit(); }
    public void putInt(String key, int value) { prefs().edit().putInt(key, value).commit(); }
    public void putLong(String key, long value) { prefs().edit().putLong(key, value).commit(); }
    public void putBoolean(String key, boolean value) { prefs().edit().putBoolean(key, value).commit(); }
}
