/*
 * Callback with one success hook and one failure hook that receives the exception.
 */
package io.support;

public interface ResultCallback
{
    void onSuccess();
    void onError( Exception crimEx );

}
