// Stand-in for androidx's LocalBroadcastManager: receivers kept in the maps b (by receiver) and
// c (by action), which the app edits directly to unregister.
package androidx.i.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

public final class a_2 {
    private static a_2 instance;
    public final HashMap<BroadcastReceiver, ArrayList<b_2>> b = new HashMap<>();
    public final HashMap<String, ArrayList<b_2>> c = new HashMap<>();

    private a_2() {
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Registers a receiver. */
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (b) {
            b_2 record = new b_2(filter, receiver);
            b.computeIfAbsent(receiver, k -> new ArrayList<>()).add(record);
            for (int i = 0; i < filter.countActions(); i++) {
                c.computeIfAbsent(filter.getAction(i), k -> new ArrayList<>()).add(record);
            }
        }
    }

    /** One registration: a the filter, b the receiver, c set once it is removed. */
    public static final class b_2 {
        public final IntentFilter a;
        public final BroadcastReceiver b;
        public boolean c;

        b_2(IntentFilter filter, BroadcastReceiver receiver) {
            a = filter;
            b = receiver;
        }
    }
}
