// Stand-in for Play services' "repairable" exception.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * The library's takes a code, message and Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
