// Stand-in for the bundled SDK's logger: the static java.util.logging Logger LOGGER, on or off.
package io.keen.client.java;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class KeenLogging {
    private static final Logger LOGGER = Logger.getLogger("io.support");

    static {
        LOGGER.setLevel(Level.OFF);
    }

    public static void enableLogging() {
        LOGGER.setLevel(Level.ALL);
    }

    public static void disableLogging() {
        LOGGER.setLevel(Level.OFF);
    }
}
