/*
 * Thin wrapper over the private SharedPreferences file named "default", with text reads and
 * asynchronous writes.
 */
package core.common.base.support.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cv.media.lib.common_utils.app.GlobalApp;

/** The app's default key-value store. */
public final class Preferences {
    private final SharedPreferences prefs;

    private Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static Preferences getDefault() {
        // Each call builds a new wrapper, but Android hands back the same SharedPreferences object
        // for the same name, so all wrappers share one state.
        return new Preferences(GlobalApp.INSTANCE.getApp().getSharedPreferences("default", Context.MODE_PRIVATE));
    }

    /** The stored text, or null when none is stored. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a getString
        // right after sees the new value, but no write error is reported.
        prefs.edit().putString(key, value).apply();
    }
}
