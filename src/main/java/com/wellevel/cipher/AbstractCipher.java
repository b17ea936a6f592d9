/*
 * Runs an already-initialised Cipher over a UTF-8 string and returns Base64 text, or does the
 * reverse. The subclasses then only have to build and init their own Cipher instances.
 */
package com.wellevel.cipher;

import android.util.Base64;

import com.wellevel.crypto.CipherUtils;
import com.wellevel.crypto.StringUtils;

import javax.crypto.Cipher;

/**
 * {@code StringCipher}의 기본 구현 클래스
 */
public abstract class AbstractCipher implements StringCipher {

    protected static String encryptToBase64(String raw, Cipher cipher) {
        byte[] encrypted = CipherUtils.doFinalSafely(cipher, StringUtils.toBytes(raw, "UTF-8"));
        // NO_WRAP keeps the output on one line, and decryptFromBase64 decodes with the same flag,
        // so the two methods are symmetric.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    protected static String decryptFromBase64(String raw, Cipher cipher) {
        byte[] encrypted = CipherUtils.doFinalSafely(cipher, Base64.decode(raw, Base64.NO_WRAP));
        return StringUtils.toText(encrypted, "UTF-8");
    }
}
