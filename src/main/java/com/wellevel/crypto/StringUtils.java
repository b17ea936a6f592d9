/*
 * Null-aware helpers that check for empty text and convert between strings and bytes in a named
 * charset.
 */
package com.wellevel.crypto;

public final class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static byte[] toBytes(String text, String charSet) {
        if(text == null) return null;
        try {
            return text.getBytes(charSet);
        }catch(Exception e) {
            return text.getBytes();
        }
    }

    public static String toText(byte[] data, String charSet) {
        if(data == null) return null;
        try {
            return new String(data, charSet);
        }catch(Exception e) {
            return new String(data);
        }
    }

}
