// Stand-in for the bundled SDK's log facade: a(tag, message) logs, b(tag, message, error) logs an error.
package org.a.a.a;

import android.util.Log;

public final class a_2 {
    public static void a(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void b(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
