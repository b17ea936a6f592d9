package app.tracking;

import android.webkit.CookieManager;
import com.app.tracking.Tracker;
import com.google.android.gms.common.ConnectionResult;

/**
 * Writes the advertising id into a cookie for domain.
 */
public final class CookieSyncTask implements Runnable {

    // fields
    public final Tracker host;
    public final String domain;

    public CookieSyncTask(Tracker host, String domain) {
        this.host = host;
        this.domain = domain;
    }

    // methods
    @Override
    public final void run() {
        // check status
        int status = com.google.android.gms.common.e.a().a(host.config.context);
        // If the status check does not return SUCCESS, no cookie is written.
        if (status != ConnectionResult.SUCCESS) {
            return;
        }

        // fetch ad id
        com.google.android.gms.a.a.a_2.a_3 adInfo = null;
        try {
            adInfo = com.google.android.gms.a.a.a_2.a(host.config.context);
            // When adInfo.b is true or the lookup throws, run returns without setting a cookie.
            if (adInfo.b) {
                throw new Exception("can not find google advertising id.");
            }
        } catch (Exception e) {
            return;
        }

        // set to cookie
        if (adInfo != null) {
            String googleId = adInfo.a;
            // Example cookie: an id "abc" gives "td_maid_cookie=abc".
            String googleMaid = "td_maid_cookie=" + googleId;

            CookieManager
                .getInstance().setCookie(domain, googleMaid);
            host.parameter.onDispatched();
        }
    }
}
