// Stand-in for the Play install-referrer client; a_3 is its builder, holding the context in a.
package com.a.a.a;

import android.content.Context;
import android.os.RemoteException;

public abstract class a_2 {
    /** Starts the connection; the listener hears the response code. */
    public abstract void a(c_2 listener);

    /** The referrer details. */
    public abstract d_2 a() throws RemoteException;

    public static final class a_3 {
        public final Context a;

        public a_3(Context context, byte unused) {
            a = context;
        }
    }
}
