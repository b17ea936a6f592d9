// Stand-in for the Play install-referrer client; Builder holds the context.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public abstract class InstallReferrerClient {
    /** Starts the connection; the listener hears the response code. */
    public abstract void startConnection(InstallReferrerStateListener listener);

    /** The referrer details. */
    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    /**
     * Unlike the library's Builder, this one has no build().
     */
    public static final class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
