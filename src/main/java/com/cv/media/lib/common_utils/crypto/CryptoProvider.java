/*
 * getKey reads the Base64 text under crypto_key; when it is empty, 16 random bytes are encoded
 * without line breaks and saved. Each call then decodes the stored text into a new 128-bit AES
 * SecretKeySpec.
 */
package com.cv.media.lib.common_utils.crypto;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import base.core.app.common.storage.prefs.SecurePrefs;

/** The device's AES key: made once at random and kept in SecurePrefs. */
public final class CryptoProvider {
    private static final CryptoProvider INSTANCE = new CryptoProvider();

    public static CryptoProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two first callers cannot each make and store a different key.
     */
    public synchronized SecretKey getKey() {
        String stored = SecurePrefs.getInstance().getString("crypto_key", "");
        if (stored.isEmpty()) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            stored = Base64.encodeToString(bytes, Base64.NO_WRAP);
            SecurePrefs.getInstance().putString("crypto_key", stored);
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
