// Stand-in for the bundled SDK's logger: the static java.util.logging Logger a, on (a()) or off (b()).
package io.a.a.a;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class h {
    private static final Logger a = Logger.getLogger("io.support");

    static {
        a.setLevel(Level.OFF);
    }

    public static void a() {
        a.setLevel(Level.ALL);
    }

    public static void b() {
        a.setLevel(Level.OFF);
    }
}
