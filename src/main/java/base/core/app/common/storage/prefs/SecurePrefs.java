package base.core.app.common.storage.prefs;

/** Preferences kept apart from AppPrefs for credentials and keys. */
public final class SecurePrefs extends AppPrefs {
    private static final SecurePrefs INSTANCE = new SecurePrefs();

    private SecurePrefs() {
        super("secure_prefs");
    }

    public static SecurePrefs getInstance() {
        return INSTANCE;
    }
}
