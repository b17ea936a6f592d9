/*
 * Reports an outcome: onSuccess with no data, or onFailure with a code and an exception.
 */
package com.app.support;

public interface ResultCallback {
    abstract void onSuccess();
    abstract void onFailure(String code, Exception exception);
}
