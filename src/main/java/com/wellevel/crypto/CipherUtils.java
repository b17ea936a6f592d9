/*
 * Runs a Cipher's final step and returns an empty array, instead of throwing, when the block size
 * or padding is rejected.
 */
package com.wellevel.crypto;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public final class CipherUtils {

    /**
     * Finish crypto operation.
     *
     * @param cipher Cipher instance.
     * @param input Input source.
     * @return Processed data, or an empty array if the operation fails.
     */
    public static byte[] doFinalSafely(Cipher cipher, byte[] input) {
        byte[] result;
        try {
            result = cipher.doFinal(input);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            // A failed operation and one whose real output is empty both give a zero-length array,
            // so callers cannot tell them apart.
            result = new byte[0];
        }
        return result;
    }

}
