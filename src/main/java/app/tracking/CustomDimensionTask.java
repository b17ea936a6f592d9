/*
 * Distributes one batch of custom dimensions, keyed by index, to up to three sinks chosen by bits
 * in flags. Bit 1 sets them on the Google Analytics tracker, bit 4 stores them in
 * AudienceManager.audienceData, and bit 2 stores them in EventTracker.pendingEvents. The stored
 * maps are merged into every later signal or event, so these values are sticky. The Google branch
 * first waits on the first lock until the tracker exists.
 */
package app.tracking;

import com.app.tracking.Dimensions;
import com.app.tracking.Tracker;

import java.util.ArrayList;
import java.util.Map;

public final class CustomDimensionTask implements Runnable {

    // fields
    public Map<Integer, String> dimensions;
    /**
     * Bit mask where 1, 2 and 4 select the sinks. Any combination works, e.g. 5 runs the Google
     * and audience branches.
     */
    public int flags;
    public ArrayList locks;

    public CustomDimensionTask(Map<Integer, String> dimensions, int flags,
        ArrayList locks) {
        this.dimensions = dimensions;
        this.flags = flags;
        this.locks = locks;
    }

    // methods
    @Override
    public final void run() {
        // GOOGLE
        if ((flags & 1) == 1) {
            // Polls once per second under the lock, and initTracker's notify wakes it early. An
            // exception such as an interrupt also leaves the loop, even without a tracker.
            synchronized (locks.get(0)) {
                while (true) {
                    try {
                        if ((TrackerManager.getInstance()
                            != null) && (TrackerManager.tracker != null)) {
                            break;
                        }
                        locks.get(0).wait(1000);
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            // When getGoogleTracker returns null, this returns before the later branches, so with
            // flags 7 no dimension is stored anywhere.
            if (Tracker.getInstance().getGoogleTracker() == null) {
                return;
            }

            if (TrackerManager.tracker != null) {
                for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
                    // "&cd" plus the index, e.g. "&cd3" for key 3, is set on the tracker itself,
                    // so it applies to later hits.
                    TrackerManager.tracker.set("&cd" + entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }

        // ADOBE
        if ((flags & 4) == 4) {
            AudienceManager manager = AudienceManager.getInstance();
            for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
                manager.audienceData.put(Dimensions.dimensionKey(entry.getKey()), entry.getValue());
            }
        }

        if ((flags & 2) == 2) {
            EventTracker eventTracker = EventTracker.getInstance();
            for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
                eventTracker.pendingEvents.put(Dimensions.dimensionKey(entry.getKey()), entry.getValue());
            }
        }
    }
}
