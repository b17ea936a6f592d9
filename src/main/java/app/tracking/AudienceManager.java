/*
 * Lazily created singleton that holds audience attributes gathered from custom dimensions and
 * merges them into each signal sent through the Audience API. SdkInitCallback sets ready once the
 * SDK is configured, and EventHitTask polls that flag before it sends signals. setAdvertisingId
 * passes an id to MobileCore and starts lifecycle.
 */
package app.tracking;

import com.adobe.marketing.mobile.Audience;
import com.adobe.marketing.mobile.MobileCore;

import java.util.HashMap;
import java.util.Map;

public final class AudienceManager {

    // fields
    public static volatile AudienceManager instance;
    /**
     * Sticky attributes written by CustomDimensionTask and sent with every later signal.
     */
    public Map<String, String> audienceData;
    public boolean ready;

    public AudienceManager() {
        // Blocks direct construction once the singleton exists.
        if (instance != null) {
            throw new RuntimeException(
                "Use getInstance() method to get the single instance of this class.");
        }
        audienceData = new HashMap<>();
    }

    // methods
    public static AudienceManager getInstance() {
        if (instance == null) {
            synchronized (AudienceManager.class) {
                if (instance == null) {
                    // Double-checked locking: the volatile field makes the published instance
                    // visible to other threads.
                    instance = new AudienceManager();
                }
            }
        }
        return instance;
    }

    public final void sendSignal(Map<String, String> attributes) {
        // Copying into a fresh map leaves audienceData unchanged, and keys from attributes win.
        // For example, stored {a:1} plus {a:2, b:3} sends {a:2, b:3}.
        Map<String, String> data = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : audienceData.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        Audience.signalWithData(data, new AudienceCallback());
    }

    public static void setAdvertisingId(String adId) {
        // A null id skips setting the identifier, but lifecycleStart still runs.
        if (adId != null) {
            MobileCore.setAdvertisingIdentifier(adId);
        }
        MobileCore.lifecycleStart();
    }

    public static boolean markReady(AudienceManager manager) {
        // This is an assignment expression, so it always returns true.
        return manager.ready = true;
    }
}
