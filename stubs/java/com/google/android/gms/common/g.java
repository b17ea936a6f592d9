// Stand-in for Play services' "not available" exception.
package com.google.android.gms.common;

public class g extends Exception {
    public g(String message) {
        super(message);
    }
}
