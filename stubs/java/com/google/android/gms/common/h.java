// Stand-in for Play services' "repairable" exception.
package com.google.android.gms.common;

public class h extends Exception {
    public h(String message) {
        super(message);
    }
}
