// Stand-in for Play services' task success listener.
package com.google.android.gms.tasks;

/**
 * Not generic, unlike the library's OnSuccessListener<TResult>.
 */
public interface OnSuccessListener {
    void onSuccess(Object result);
}
