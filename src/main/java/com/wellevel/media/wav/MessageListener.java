/*
 * Receives error codes as strings, such as "500" or "503".
 */
package com.wellevel.media.wav;

public interface MessageListener {
    void onError(String code);
}
