// Stand-in for Play services' app-indexing entry: a the API, c the API that starts (a) and ends (b)
// an action. It keeps the actions in progress; nothing is sent anywhere.
package com.google.android.gms.b;

import com.google.android.gms.common.api.f;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    public static final com.google.android.gms.common.api.a_2<Object> a = new com.google.android.gms.common.api.a_2<>("AppIndex.API");
    public static final Api c = new Api();

    public static final class Api {
        public final List<a_2> inProgress = new ArrayList<>();

        public synchronized void a(f client, a_2 action) {
            inProgress.add(action);
        }

        public synchronized void b(f client, a_2 action) {
            inProgress.removeIf(started -> started.type.equals(action.type));
        }
    }
}
