/*
 * Looks up the device advertising id on a background thread and hands it to
 * AudienceManager.setAdvertisingId, which forwards a non-null id to MobileCore and then starts
 * lifecycle tracking. If Google Play services is unavailable, the lookup throws, or the user has
 * limited ad tracking, null is passed instead, so lifecycle start still happens on every path. The
 * host Tracker supplies only the context from its config.
 */
package app.tracking;

import com.app.tracking.Tracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class AdIdTask implements Runnable {

    // fields
    public final Tracker host;

    public AdIdTask(Tracker host) {
        this.host = host;
    }

    // methods
    @Override
    public final void run() {
        // check status
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(host.config.context);
        // Any status other than SUCCESS skips the lookup and reports no id.
        if (status != ConnectionResult.SUCCESS) {
            AudienceManager.getInstance().setAdvertisingId(null);
            return;
        }

        // fetch ad id
        AdvertisingIdClient.Info adInfo = null;
        try {
            // A throw, or adInfo.isLimitAdTrackingEnabled() being true, counts as no id.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(host.config.context);
            if (adInfo.isLimitAdTrackingEnabled()) {
                throw new Exception("can not find google advertising id.");
            }

        } catch (Exception e) {
            // a failed lookup counts as no id
            adInfo = null;
        }
        // adInfo is non-null here only when the lookup succeeded and ad tracking is not limited.
        if (adInfo != null) {
            AudienceManager.getInstance().setAdvertisingId(adInfo.getId());
        } else {
            AudienceManager.getInstance().setAdvertisingId(null);
        }
    }
}
