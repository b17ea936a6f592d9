// Stand-in for Play services' API client. Nothing is remote here.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    private final Map<Object, Object> apis;
    private boolean connected;

    GoogleApiClient(Map<Object, Object> apis) {
        this.apis = apis;
    }

    /**
     * Only sets a flag and calls no connection callbacks, unlike Play services, which connects
     * asynchronously and reports through them.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }


    /** Builder: the required and all requested scopes, and the APIs with their options. */
    public static final class Builder {
        public final List<Object> requiredScopes = new ArrayList<>();
        public final List<Object> allRequestedScopes = new ArrayList<>();
        public final Map<Object, Object> apis = new HashMap<>();

        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(apis));
        }
    }
}
