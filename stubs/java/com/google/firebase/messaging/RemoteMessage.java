// Stand-in for Firebase's RemoteMessage: the delivered extras (bundle) and their string data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        bundle = extras;
    }

    /** The data payload: every string extra except the delivery fields. */
    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Keeps gcm.-prefixed, collapse_key and message_type extras, which the library's
                // getData leaves out.
                if (value instanceof String && !key.equals("from") && !key.startsWith("google.")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }
}
