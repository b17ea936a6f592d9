// Stand-in for Play services' availability check: isGooglePlayServicesAvailable(context) is SUCCESS when the device has an
// advertising id setting (gms.adid), else SERVICE_MISSING.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        String id = System.getProperty("gms.adid");
        return id == null || id.isEmpty() ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
