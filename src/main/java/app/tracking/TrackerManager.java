/*
 * Lazily created singleton that creates the Google Analytics tracker once and publishes it in the
 * static tracker field that the tasks poll. initTracker is synchronized and does nothing once
 * tracker is set, so repeat calls neither create a second tracker nor notify again.
 */
package app.tracking;

import com.app.tracking.Tracker;
import com.google.android.gms.analytics.GoogleAnalytics;

public final class TrackerManager {

    // fields
    public boolean initialized;
    public static volatile TrackerManager instance;
    public static volatile com.google.android.gms.analytics.Tracker tracker;

    public TrackerManager() {
        if (instance != null) {
            throw new RuntimeException(
                "Use getInstance() method to get the single instance of this class.");
        }
        initialized = false;
    }

    // methods
    public static TrackerManager getInstance() {
        if (instance == null) {
            synchronized (TrackerManager.class) {
                if (instance == null) {
                    instance = new TrackerManager();
                }
            }
        }
        return instance;
    }

    public final synchronized void initTracker(Tracker.State config, Object lock) {
        if (tracker == null) {
            String id = config.trackingId;
            tracker = GoogleAnalytics.getInstance(config.context)
                .newTracker(id == null ? "" : id);
            // tracker is assigned before notify, so woken waiters find it set. notify requires
            // holding the lock's monitor.
            synchronized (lock) {
                // The cookie flag is enabled before any waiter wakes.
                Tracker.getInstance().enableCookieFlags(Tracker.COOKIE_CID);
                lock.notify();
            }
        }
    }
}
