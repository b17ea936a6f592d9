// Stand-in for Play services' advertising-id client. The device's id comes from its setting, the
// system property gms.adid (gms.adid.limited=true when the user limited ad tracking); with no id set
// the lookup fails as it does on a device without Play services.
package com.google.android.gms.a.a;

import android.content.Context;

import com.google.android.gms.common.g;
import com.google.android.gms.common.h;

import java.io.IOException;

public final class a_2 {
    public static a_3 a(Context context) throws IOException, g, h {
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }
        String id = System.getProperty("gms.adid");
        if (id == null || id.isEmpty()) {
            throw new g("Google Play services advertising id is not available");
        }
        return new a_3(id, Boolean.parseBoolean(System.getProperty("gms.adid.limited")));
    }

    /** The id (a) and the limit-ad-tracking flag (b). */
    public static final class a_3 {
        public final String a;
        public final boolean b;

        public a_3(String id, boolean limitAdTracking) {
            a = id;
            b = limitAdTracking;
        }
    }
}
