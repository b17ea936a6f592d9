// Stand-in for Play services' API client: c() connects, d() disconnects. Nothing is remote here.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f {
    private final Map<Object, Object> apis;
    private boolean connected;

    f(Map<Object, Object> apis) {
        this.apis = apis;
    }

    public void c() {
        connected = true;
    }

    public void d() {
        connected = false;
    }


    /** Builder: a and b the scopes and listeners, c the APIs with their options. */
    public static final class a_2 {
        public final List<Object> a = new ArrayList<>();
        public final List<Object> b = new ArrayList<>();
        public final Map<Object, Object> c = new HashMap<>();

        public a_2(Context context) {
        }

        public f a() {
            return new f(new HashMap<>(c));
        }
    }
}
