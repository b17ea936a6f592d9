// Stand-in for a Google Analytics tracker: it keeps its fields (client id &cid made per tracker) and
// records each hit it is sent, merged with those fields.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    public final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
        // A new client id for every tracker, whereas the library keeps one client id per app
        // install.
        fields.put("&cid", UUID.randomUUID().toString());
    }

    public synchronized void set(String name, String value) {
        fields.put(name, value);
    }

    public synchronized String get(String name) {
        return fields.get(name);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(fields);
        merged.putAll(hit);
        // Kept only in sent and never dispatched.
        sent.add(merged);
    }
}
