/*
 * Process-wide singleton that reads the installed package's details from the PackageManager of the
 * Application held by GlobalApp.
 */
package core.common.base.support.config.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.cv.media.lib.common_utils.app.GlobalApp;

/** Facts about the installed app. */
public final class AppEnvironment {
    private static final AppEnvironment INSTANCE = new AppEnvironment();

    private AppEnvironment() {
    }

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    /** The installed version name. */
    public String getCurrentVersion() {
        // GlobalApp.INSTANCE must already hold the Application when this runs.
        Application app = GlobalApp.INSTANCE.getApp();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so this checked exception is wrapped as an
            // unchecked one, and callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
