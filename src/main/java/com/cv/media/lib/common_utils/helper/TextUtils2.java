/*
 * Two string helpers: a null-or-empty test, and left padding up to a minimum length.
 */
package com.cv.media.lib.common_utils.helper;

public final class TextUtils2 {
    private TextUtils2() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String padLeft(String text, int length, char pad) {
        StringBuilder builder = new StringBuilder();
        // Text already at or past the length gets no padding; padLeft("7", 3, '0') gives "007".
        for (int i = text.length(); i < length; i++) builder.append(pad);
        return builder.append(text).toString();
    }
}
