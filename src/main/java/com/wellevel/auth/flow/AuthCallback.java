/*
 * Receives lifecycle notifications of an authorization attempt, including its result text or a
 * failure message.
 */
package com.wellevel.auth.flow;

public interface AuthCallback {
    public void onStart();
    public void onSuccess(String text);
    public void onFailure(String message);
    public void onCancel();
    public void onFinish();
}
