// Stand-in for Play services' availability check: a(context) is SUCCESS when the device has an
// advertising id setting (gms.adid), else SERVICE_MISSING.
package com.google.android.gms.common;

import android.content.Context;

public class e {
    private static final e instance = new e();

    public static e a() {
        return instance;
    }

    public int a(Context context) {
        String id = System.getProperty("gms.adid");
        return id == null || id.isEmpty() ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
