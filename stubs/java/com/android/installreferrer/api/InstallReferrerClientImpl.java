// Stand-in for the Play install-referrer client. The Play store's answer is the device setting
// install.referrer (a system property): with one, the listener hears 0 (OK) and getInstallReferrer() gives it;
// without one, the store answers nothing.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

public final class InstallReferrerClientImpl extends InstallReferrerClient {
    private final Context context;
    private String referrer;

    public InstallReferrerClientImpl(Context context) {
        this.context = context;
    }

    @Override
    public void startConnection(InstallReferrerStateListener listener) {
        referrer = System.getProperty("install.referrer");
        if (referrer != null) {
            listener.onInstallReferrerSetupFinished(0);
        }
    }

    @Override
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (referrer == null) {
            throw new RemoteException("Service not connected. Please start a connection before using the service.");
        }
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", referrer);
        // Fixed at 0, where the real service reports the referrer click time.
        bundle.putLong("referrer_click_timestamp_seconds", 0L);
        return new ReferrerDetails(bundle);
    }
}
