// Stand-in for Play services' advertising-id client. The device's id comes from its setting, the
// system property gms.adid (gms.adid.limited=true when the user limited ad tracking); with no id set
// the lookup fails as it does on a device without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdClient {
    /**
     * Never checks the calling thread, unlike Play services, which throws IllegalStateException
     * when this is called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }
        String id = System.getProperty("gms.adid");
        if (id == null || id.isEmpty()) {
            throw new GooglePlayServicesNotAvailableException("Google Play services advertising id is not available");
        }
        return new Info(id, Boolean.parseBoolean(System.getProperty("gms.adid.limited")));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
