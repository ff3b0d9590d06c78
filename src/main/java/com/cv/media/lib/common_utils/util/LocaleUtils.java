package com.cv.media.lib.common_utils.util;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** The current locale's language code, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
