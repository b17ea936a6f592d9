/*
 * Receives the outcome of a token request: the combined token string, or a status code with a
 * message.
 */
package com.wellevel.auth.flow;

public interface AuthResultListener {
    public void onToken(String token);
    public void onError(String statusCode, String message);
}
