package media.core.lib.util.cache;

/** The app's cache of loaded data, one per process. */
public final class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }
}
