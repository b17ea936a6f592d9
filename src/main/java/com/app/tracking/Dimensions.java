/*
 * Holds ten custom-dimension indices, 1001 to 1010, and builds their string keys; HitParameter and
 * Tracker use these indices.
 */
package com.app.tracking;

public final class Dimensions {
    public static final int DIMENSION_1001 = 1001;
    public static final int DIMENSION_1002 = 1002;
    public static final int DIMENSION_1003 = 1003;
    public static final int DIMENSION_1004 = 1004;
    public static final int DIMENSION_1005 = 1005;
    public static final int DIMENSION_1006 = 1006;
    public static final int DIMENSION_1007 = 1007;
    public static final int DIMENSION_1008 = 1008;
    public static final int DIMENSION_1009 = 1009;
    public static final int DIMENSION_1010 = 1010;

    /**
     * Builds the custom dimension key for the given index.
     */
    public static final String dimensionKey(final int index) {
        // For example, index 1003 gives "dimension1003"; any int is appended as it is, with no
        // range check.
        return "dimension" + String.valueOf(index);
    }
}
