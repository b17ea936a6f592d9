// Stand-in for the Play install-referrer client. The Play store's answer is the device setting
// install.referrer (a system property): with one, the listener hears 0 (OK) and a() gives it;
// without one, the store answers nothing.
package com.a.a.a;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

public final class b_2 extends a_2 {
    private final Context context;
    private String referrer;

    public b_2(Context context) {
        this.context = context;
    }

    @Override
    public void a(c_2 listener) {
        referrer = System.getProperty("install.referrer");
        if (referrer != null) {
            listener.a(0);
        }
    }

    @Override
    public d_2 a() throws RemoteException {
        if (referrer == null) {
            throw new RemoteException("Service not connected. Please start a connection before using the service.");
        }
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", referrer);
        bundle.putLong("referrer_click_timestamp_seconds", 0L);
        return new d_2(bundle);
    }
}
