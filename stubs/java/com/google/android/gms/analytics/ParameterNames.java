// Stand-in for Google Analytics' parameter helper: indexed(prefix, index) is the indexed parameter name.
package com.google.android.gms.analytics;

public final class ParameterNames {
    public static String indexed(String prefix, int index) {
        return prefix + index;
    }
}
