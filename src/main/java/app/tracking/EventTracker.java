/*
 * Lazily created singleton that adds events to the shared TreasureData instance, using its
 * database and table fields, and triggers an upload after each event is added. pendingEvents holds
 * sticky attributes written by CustomDimensionTask and merged under every event. When
 * addEventWithCallback reports success, an UploadTask runs on TaskExecutor's executor service, so
 * each successful add leads to one upload request.
 */
package app.tracking;

import com.app.support.TreasureData;

import java.util.HashMap;
import java.util.Map;

public final class EventTracker {

    public static volatile EventTracker instance;

    // fields
    public String database;
    /**
     * These are read on each sendEvent call, so their values at send time select the destination.
     */
    public String table;
    public Map<String, Object> pendingEvents;

    // constructors
    public EventTracker() {
        if (instance != null) {
            throw new RuntimeException(
                "Use getInstance() method to get the single instance of this class.");
        }
        pendingEvents = new HashMap<>();
    }

    // methods
    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Reports disabled while the string form of TreasureData.sharedInstance() contains "Null".
     */
    public static boolean isDisabled() {
        String nullKey = TreasureData.sharedInstance().toString();
        return nullKey.contains("Null");
    }

    public final String getSessionId() {
        return TreasureData.sharedInstance().getSessionId();
    }

    public final void sendEvent(Map<String, Object> dicMap) {
        // The merge order matches AudienceManager.sendSignal: pending values go in first, and
        // dicMap overrides on equal keys.
        Map<String, Object> data = new HashMap<>();
        for (Map.Entry<String, Object> entry : pendingEvents.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Object> entry : dicMap.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }

        com.app.support.ResultCallback callback = new com.app.support.ResultCallback() {
            @Override
            public final void onSuccess() {
                // Each successful add schedules one upload of the queued events on the shared
                // executor.
                UploadTask task = new UploadTask(EventTracker.this);
                TaskExecutor.getInstance().executorService.execute(task);
            }

            @Override
            public final void onFailure(String code, Exception exception) {
                // A failed add schedules no upload.
                StringBuilder errorMessage = new StringBuilder("addEvent:onError errorCode=")
                    .append(code).append(", ex=").append(exception);
            }
        };
        TreasureData.sharedInstance().addEventWithCallback(database, table, data, callback);
    }

}
