// Stand-in for Google Analytics' hit builders: a_2 an event, c_3 a screen view. a() builds the hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
    public static class Builder<T extends Builder<T>> {
        final Map<String, String> hit = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T a(String name, String value) {
            if (name != null) hit.put(name, value);
            return (T) this;
        }

        /** A custom dimension. */
        public T a(int index, String value) {
            return a(i.a("&cd", index), value);
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    public static class a_2 extends Builder<a_2> {
        public a_2() {
            a("&t", "event");
        }

        /** Event value. */
        public a_2 a(long value) {
            return a("&ev", Long.toString(value));
        }
    }

    public static class c_3 extends Builder<c_3> {
        public c_3() {
            a("&t", "screenview");
        }
    }
}
