// Stand-in for Google Analytics' parameter helper: a(prefix, index) is the indexed parameter name.
package com.google.android.gms.analytics;

public final class i {
    public static String a(String prefix, int index) {
        return prefix + index;
    }
}
