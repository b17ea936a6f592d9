/*
 * Runnable that asks the shared TreasureData instance to upload queued events and reports the
 * result to a new UploadCallback. EventTracker schedules one after each successfully added event.
 */
package app.tracking;

import com.app.support.TreasureData;

public final class UploadTask implements Runnable {

    // fields
    public final EventTracker tracker;

    public UploadTask(EventTracker tracker) {
        this.tracker = tracker;
    }

    // methods
    @Override
    public void run() {
        TreasureData.sharedInstance().uploadEventsWithCallback(new UploadCallback());
    }
}
