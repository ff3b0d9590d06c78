package com.cv.media.lib.common_utils.helper;

import java.util.Locale;

public final class LocaleHelper {
    private LocaleHelper() {
    }

    /** The language of the device locale, e.g. "pt". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
