/*
 * Sends one event, described as a string map, to up to three back ends chosen by bits in flags.
 * Bit 1 builds a Google Analytics event hit, bit 2 adds the event through EventTracker, and bit 4
 * sends an Audience signal. The branches run in that order, and each first waits on its own lock
 * from locks (indices 0, 1 and 2), polling once a second until its back end is ready. The Google
 * and Audience branches require app_event_category and app_event_action. Keys starting with
 * dimension or metric become indexed custom fields.
 */
package app.tracking;

import com.app.tracking.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ParameterNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class EventHitTask implements Runnable {

    // fields
    public Map<String, String> attributes;
    public int flags;
    public ArrayList locks;

    public EventHitTask(Map<String, String> attributes, int flags,
        ArrayList locks) {
        this.attributes = attributes;
        this.flags = flags;
        this.locks = locks;
    }

    // methods
    public static Map<String, Object> removeNullValues(Map<String, String> map) {
        Map<String, Object> mapObj = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                mapObj.put(entry.getKey(), entry.getValue());
            }
        }
        return mapObj;
    }

    @Override
    public final void run() {
        if ((flags & 1) == 1) {
            synchronized (locks.get(0)) {
                while (true) {
                    try {
                        if ((TrackerManager.getInstance() != null) && (TrackerManager
                            .tracker != null)) {
                            break;
                        }
                        locks.get(0).wait(1000);
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            // Returning here also skips the EventTracker and Audience branches.
            if (Tracker.getInstance().getGoogleTracker() == null) {
                return;
            }
            // check mandatory
            if (attributes.containsKey("app_event_category") && attributes.containsKey("app_event_action")) {
                // send event
                if (TrackerManager.tracker != null) {
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                    for (Map.Entry<String, String> entry : attributes.entrySet()) {
                        // Only the key is lowercased for matching; the value keeps its case.
                        String key = entry.getKey().toLowerCase();
                        if (key.startsWith("dimension")) {
                            try {
                                // "Dimension12" lowercases to "dimension12", splits into "" and
                                // "12", and sets custom dimension 12. The bare key "dimension" has
                                // no second part, throws, and is skipped.
                                builder.setCustomDimension(Integer.parseInt(key.split("dimension")[1]), entry.getValue());
                            } catch (Exception e) {
                                // malformed dimensions, e.g. "dimensionX", are skipped
                            }
                        }
                        if (key.startsWith("metric")) {
                            try {
                                // Key "metric3" with value "2.5" sets "&cm3" to "2.5". The value
                                // is parsed and reformatted, so "7" is sent as "7.0", and a
                                // non-numeric value drops the metric.
                                int index = Integer.parseInt(key.split("metric")[1]);
                                float value = Float.parseFloat(entry.getValue());
                                builder.set(ParameterNames.indexed("&cm", index),
                                    Float.toString(value));
                            } catch (Exception e) {
                                // malformed metrics are skipped
                            }
                        }
                    }
                    // containsKey passed above even if the value is null, and that value is set as
                    // is.
                    builder.set("&ec", attributes.get("app_event_category"));
                    builder.set("&ea", attributes.get("app_event_action"));
                    String label = attributes.get("app_event_label");
                    if (label != null) {
                        builder.set("&el", label);
                    }
                    String eventValue = attributes.get("app_event_value");
                    if (eventValue != null) {
                        Long parsedValue = null;
                        try {
                            // The value must parse as a long. "42" is sent, while "4.2" throws
                            // NumberFormatException and the hit goes out without a value.
                            parsedValue = Long.parseLong(eventValue);
                        } catch (NumberFormatException e) {
                            // a value that is not a number is left out
                        } catch (Throwable t) {
                            // Any other throwable sets a zero value and is rethrown, which ends
                            // run before the hit is sent.
                            builder.setValue(0L);
                            throw t;
                        }
                        if (parsedValue != null) {
                            builder.setValue(parsedValue.longValue());
                        }
                    }
                    TrackerManager.tracker.send(builder.build());
                }
            }
        }
        // Runs only after the Google branch has finished, and not at all if that branch returned
        // early.
        if ((flags & 2) == 2) {
            synchronized (locks.get(1)) {
                while (true) {
                    try {
                        if (!EventTracker.getInstance().isDisabled()) {
                            break;
                        }
                        locks.get(1).wait(1000);
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            // Rechecked because the wait loop can also end on an exception while still disabled.
            if (EventTracker.getInstance().isDisabled()) {
                return;
            }

            // send event
            EventTracker
                .getInstance().sendEvent(removeNullValues(attributes));
        }
        if ((flags & 4) == 4) {
            synchronized (locks.get(2)) {
                while (true) {
                    try {
                        // ready turns true in SdkInitCallback.call, which also notifies a lock.
                        if (AudienceManager.getInstance().ready) {
                            break;
                        }
                        locks.get(2).wait(1000);
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            if (!AudienceManager.getInstance().ready) {
                return;
            }
            // Unlike the Google branch, the mandatory-key check here comes after the wait.
            if (!attributes.containsKey("app_event_category") || !attributes.containsKey("app_event_action")) {
                return;
            }
            // send event
            AudienceManager
                .getInstance().sendSignal(attributes);
        }
    }
}
