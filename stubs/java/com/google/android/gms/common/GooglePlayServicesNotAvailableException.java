// Stand-in for Play services' "not available" exception.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * The library's constructor takes an int error code instead.
     */
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
