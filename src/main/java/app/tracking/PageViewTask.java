/*
 * Reports one screen view, described as a map from integer keys to values, to up to three back
 * ends chosen by bits in flags: 1 for the Google tracker, 4 for an Audience signal and 2 for an
 * EventTracker event. Each key encodes its field kind. Keys above 10000 are metrics numbered by
 * key minus 10000, keys above 1000 are named parameters looked up in Tracker.parameterMap, and all
 * others are custom dimensions. The Google and Audience branches send only if the map has the
 * Location key or TrackerManager is initialized. The EventTracker branch has no such check and
 * does not wait.
 */
package app.tracking;

import com.app.tracking.Dimensions;
import com.app.tracking.HitParameter;
import com.app.tracking.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PageViewTask implements Runnable {

    // fields
    public Map<Integer, String> dimensions;
    public int flags;
    public ArrayList locks;

    public PageViewTask(Map<Integer, String> dimensions, int flags,
        ArrayList locks) {
        this.dimensions = dimensions;
        this.flags = flags;
        this.locks = locks;
    }

    // methods
    @Override
    public final void run() {
        if ((flags & 1) == 1) {
            // wait
            synchronized (locks.get(0)) {
                while (true) {
                    try {
                        if ((TrackerManager.getInstance() != null) && (TrackerManager
                            .tracker != null)) {
                            break;
                        }
                        // This wait has no timeout, so the thread stays blocked until a notify on
                        // the same lock, such as the one in TrackerManager.initTracker, or an
                        // interrupt.
                        locks.get(0).wait();
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            // A hit goes out if either condition holds: the Location key is present or the manager
            // is initialized.
            if (dimensions.containsKey(HitParameter.Location.code) || TrackerManager.getInstance().initialized) {
                // send event
                if (TrackerManager.tracker != null) {
                    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                    for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
                        int index = entry.getKey().intValue();
                        String value = entry.getValue();
                        // keys above 10000 are metrics, above 1000 custom fields, the rest dimensions
                        if (index > 10000) {
                            // Key 10003 becomes "&cm3", and the value is sent unparsed. Key 10000
                            // itself is not above 10000, so it falls through to the parameterMap
                            // lookup.
                            index -= 10000;
                            builder.set("&cm" + index, value);
                            continue;
                        }
                        if (index > 1000) {
                            // A key above 1000 with no parameterMap entry throws
                            // NullPointerException and ends run.
                            builder.set(Tracker.getInstance().parameterMap.get(Integer.valueOf(index)).shortKey, value);
                            continue;
                        }
                        // Keys up to 1000 are custom dimensions, e.g. key 5 sets dimension 5.
                        builder.setCustomDimension(index, value);
                    }
                    // The hit type is set after the loop, so it overrides any custom field that
                    // mapped to "&t".
                    builder.set("&t", "pageview");
                    TrackerManager.tracker.send(builder.build());
                }
            }
        }
        // Unlike EventHitTask, this does not wait for AudienceManager to be ready. sendSignal adds
        // the stored audienceData under these attributes.
        if ((flags & 4) == 4 && (dimensions.containsKey(HitParameter.Location.code) || TrackerManager.getInstance().initialized)) {
            AudienceManager manager = AudienceManager.getInstance();
            Map<String, String> attributes = new HashMap<>();
            for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
                int index = entry.getKey().intValue();
                String value = entry.getValue();
                if (index > 10000) {
                    index -= 10000;
                    attributes.put("metric" + index, value);
                    continue;
                }
                if (index > 1000) {
                    // This uses the same key coding with readable names. For example, 10003
                    // becomes "metric3" and 5 becomes Dimensions.dimensionKey(5).
                    attributes.put(Tracker.getInstance().parameterMap.get(index).parameterName, value);
                    continue;
                }
                attributes.put(Dimensions.dimensionKey(index), value);
            }
            // Set after the loop, so the hit type always overrides a same-named attribute.
            attributes.put(HitParameter.HitType.parameterName, "pageview");
            manager.sendSignal(attributes);
        }
        if ((flags & 2) == 2) {
            EventTracker eventTracker = EventTracker.getInstance();
            Map<String, String> attributes = new HashMap<>();
            for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
                int index = entry.getKey().intValue();
                String value = entry.getValue();
                if (index > 10000) {
                    index -= 10000;
                    attributes.put("metric" + index, value);
                    continue;
                }
                if (index > 1000) {
                    attributes.put(Tracker.getInstance().parameterMap.get(index).parameterName, value);
                    continue;
                }
                attributes.put(Dimensions.dimensionKey(index), value);
            }
            attributes.put(HitParameter.HitType.parameterName, "pageview");
            // Null values are dropped before the event is added.
            eventTracker.sendEvent(EventHitTask.removeNullValues(attributes));
        }
    }
}
