/*
 * Receives synthesized audio as a Base64 string once a request returns it.
 */
package com.wellevel.media.wav;

public interface AudioCallback {
    void onAudioReady(String base64Data);
}
