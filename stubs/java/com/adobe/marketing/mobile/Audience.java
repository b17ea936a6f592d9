// Stand-in for the Adobe Audience extension: registerExtension() registers it; signals are recorded.
package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Audience {
    public static final List<Map<String, String>> signals = Collections.synchronizedList(new ArrayList<>());

    public static void registerExtension() {
        MobileCore.extensions.add("Audience");
    }

    public static void signalWithData(Map<String, String> data, AdobeCallback<?> callback) {
        signals.add(new HashMap<>(data));
        // The callback always gets null, not the visitor profile map the real extension answers
        // with.
        callback.call(null);
    }
}
