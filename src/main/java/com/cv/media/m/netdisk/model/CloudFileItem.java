package com.cv.media.m.netdisk.model;

import java.io.IOException;
import java.io.InputStream;

/**
 * A zip package to import: its name, where it is (a file path or a document address), its size and
 * whether it is encrypted, so that a password has to come with it.
 */
public class CloudFileItem {
    private final String name;
    private final String path;
    private final long size;
    private final boolean encrypted;

    public CloudFileItem(String name, String path, long size, boolean encrypted) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.encrypted = encrypted;
    }

    public String getName() { return name; }
    public String getPath() { return path; }
    public long getSize() { return size; }

    public boolean needPassword() {
        return encrypted;
    }

    /** Whether the zip's first entry is encrypted: bit 0 of the local header's flags (PKZIP). */
    public static boolean isEncrypted(InputStream in) throws IOException {
        byte[] head = new byte[8];
        int n = 0;
        for (int r; n < 8 && (r = in.read(head, n, 8 - n)) > 0; ) n += r;
        return n == 8 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4 && (head[6] & 1) != 0;
    }
}
