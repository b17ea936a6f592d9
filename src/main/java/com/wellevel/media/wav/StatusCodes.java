/*
 * Groups two sets of int constants, Mode and State, each with the values 1 and 2 collected in a
 * private VALUES array.
 */
package com.wellevel.media.wav;

public final class StatusCodes {

    public static final class Mode {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        private static final int[] VALUES = new int[]{FIRST, SECOND};

        protected Mode() {
        }
    }

    public static final class State {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        private static final int[] VALUES = new int[]{FIRST, SECOND};

        protected State() {
        }
    }
}
