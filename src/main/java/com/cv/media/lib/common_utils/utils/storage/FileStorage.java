/*
 * Writes a string to a file as UTF-8 bytes.
 */
package com.cv.media.lib.common_utils.utils.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class FileStorage {
    private FileStorage() {
    }

    /** Replaces the file's content with the text in UTF-8. */
    public static void write(File file, String text) throws IOException {
        // FileOutputStream creates the file or truncates it, and try-with-resources closes the
        // stream even when the write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
