package app.tracking;

import com.app.tracking.Tracker;
import com.google.android.gms.common.ConnectionResult;

/**
 * Every path ends in exactly one setAdvertisingId call. It receives the id when the lookup
 * succeeds and null otherwise.
 */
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
        int status = com.google.android.gms.common.e.a().a(host.config.context);
        if (status != ConnectionResult.SUCCESS) {
            AudienceManager.getInstance().setAdvertisingId(null);
            return;
        }

        // fetch ad id
        com.google.android.gms.a.a.a_2.a_3 adInfo = null;
        try {
            // A throw, or adInfo.b being true, counts as no id.
            adInfo = com.google.android.gms.a.a.a_2.a(host.config.context);
            if (adInfo.b) {
                throw new Exception("can not find google advertising id.");
            }

        } catch (Exception e) {
            // a failed lookup counts as no id
            adInfo = null;
        }
        if (adInfo != null) {
            AudienceManager.getInstance().setAdvertisingId(adInfo.a);
        } else {
            AudienceManager.getInstance().setAdvertisingId(null);
        }
    }
}
