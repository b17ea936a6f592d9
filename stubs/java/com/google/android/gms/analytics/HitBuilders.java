// Stand-in for Google Analytics' hit builders: EventBuilder an event, ScreenViewBuilder a screen
// view. build() builds the hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> hit = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T set(String name, String value) {
            if (name != null) hit.put(name, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String value) {
            return set(ParameterNames.indexed("&cd", index), value);
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    /**
     * Has only setValue, whereas the library's EventBuilder also has setCategory, setAction and
     * setLabel.
     */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
