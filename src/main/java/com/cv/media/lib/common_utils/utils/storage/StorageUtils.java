package com.cv.media.lib.common_utils.utils.storage;

import com.cv.media.lib.common_utils.provider.AppContext;

public final class StorageUtils {
    private StorageUtils() {
    }

    /** The app's private files folder. */
    public static String getAppDir() {
        return AppContext.getContext().getFilesDir().getAbsolutePath();
    }
}
