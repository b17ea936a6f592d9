/*
 * Gets a fetched token, or an error code and message.
 */
package com.wellevel.media.wav;

public interface AuthCallback {
    void onError(String errorCode, String errorMsg);

    void onSuccess(String token);
}
