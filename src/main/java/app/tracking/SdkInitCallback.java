/*
 * Completion callback for starting the mobile SDK. On success it configures MobileCore with the
 * app id from Tracker.State, using an empty string when that id is null. It then marks
 * AudienceManager ready, wakes one thread waiting on the shared lock, and enables the
 * custom-dimension cookie flag on Tracker. A failure only builds a message from the error code and
 * name.
 */
package app.tracking;

import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.adobe.marketing.mobile.MobileCore;
import com.app.tracking.Tracker;

public final class SdkInitCallback implements AdobeCallbackWithError {

    // fields
    public final AudienceManager manager;
    public final Tracker.State config;
    public final Object lock;

    public SdkInitCallback(AudienceManager audienceManager, Tracker.State config,
        Object lock) {
        manager = audienceManager;
        this.config = config;
        this.lock = lock;
    }

    // methods
    @Override
    public final void fail(AdobeError adobeError) {
        StringBuilder errorMessage = new StringBuilder("start:");
        errorMessage.append("adobeError code: ").append(adobeError.getErrorCode())
            .append(", adobeErorr Name: ").append(adobeError.getErrorName());
    }

    @Override
    public final void call(Object result) {
        String id = config.adobeAppId;
        MobileCore.configureWithAppID(id == null ? "" : id);
        // Setting ready after configureWithAppID means polling tasks see ready only once the id
        // has been applied.
        AudienceManager.markReady(manager);
        synchronized(lock) {
            // notify wakes a single waiter; any other waiter resumes at its one-second poll.
            lock.notify();
        }
        Tracker.getInstance().enableCookieFlags(Tracker.COOKIE_CUSTOM_DIMENSIONS);
    }
}
