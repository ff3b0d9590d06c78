/*
 * Encrypts text under AES in GCM mode: init lets the cipher pick a fresh random IV, doFinal gives
 * the cipher text with the GCM tag appended, and the result is the IV followed by that body as one
 * line of Base64. A reader must split off the IV by its length before decrypting with the same
 * key; every cryptographic failure is thrown to the caller.
 */
package com.cv.media.lib.common_utils.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class CryptoUtils {
    private CryptoUtils() {
    }

    /** AES-GCM with a fresh IV; gives Base64 of the IV followed by the cipher text. */
    public static String encrypt(String text, SecretKey key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
