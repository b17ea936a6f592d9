// Stand-in for Firebase's RemoteMessage: the delivered extras (a) and their string data (a(), getData()).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public final Bundle a;
    private Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        a = extras;
    }

    /** The data payload: every string extra except the delivery fields. */
    public Map<String, String> a() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : a.keySet()) {
                Object value = a.get(key);
                if (value instanceof String && !key.equals("from") && !key.startsWith("google.")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    public Map<String, String> getData() {
        return a();
    }
}
