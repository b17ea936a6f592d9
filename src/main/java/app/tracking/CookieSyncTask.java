/*
 * Fetches the advertising id and writes it into the WebView CookieManager as a td_maid_cookie
 * cookie for the given domain, then tells the host's parameter object that the work was
 * dispatched. Unlike AdIdTask, it returns without any side effect when Play services is
 * unavailable, the lookup throws, or ad tracking is limited.
 */
package app.tracking;

import android.webkit.CookieManager;
import com.app.tracking.Tracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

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
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(host.config.context);
        if (status != ConnectionResult.SUCCESS) {
            return;
        }

        // fetch ad id
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(host.config.context);
            // When adInfo.isLimitAdTrackingEnabled() is true or the lookup throws, run returns without setting a cookie.
            if (adInfo.isLimitAdTrackingEnabled()) {
                throw new Exception("can not find google advertising id.");
            }
        } catch (Exception e) {
            return;
        }

        // set to cookie
        if (adInfo != null) {
            String googleId = adInfo.getId();
            // For id "abc" this builds "td_maid_cookie=abc", and setCookie applies it to the URL
            // given as domain.
            String googleMaid = "td_maid_cookie=" + googleId;

            CookieManager
                .getInstance().setCookie(domain, googleMaid);
            // Reached only after the cookie has been set.
            host.parameter.onDispatched();
        }
    }
}
