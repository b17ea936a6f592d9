// Stand-in for the Adobe Identity extension: appendVisitorInfoForURL(url, callback) appends the
// visitor's id (made once per process) and a timestamp to the URL as the adobe_mc parameter.
package com.adobe.marketing.mobile;

import java.util.UUID;

public final class Identity {
    /**
     * A fresh id for each process, unlike the real ECID, which is kept across launches.
     */
    private static final String visitorId = UUID.randomUUID().toString().replace("-", "");

    public static void registerExtension() {
        MobileCore.extensions.add("Identity");
    }

    public static void appendVisitorInfoForURL(String url, AdobeCallback<String> callback) {
        if (url == null || url.isEmpty()) {
            callback.call(url);
            return;
        }
        String info = "adobe_mc=MCMID%3D" + visitorId + "%7CTS%3D" + System.currentTimeMillis() / 1000;
        int fragment = url.indexOf('#');
        String base = fragment < 0 ? url : url.substring(0, fragment);
        String tail = fragment < 0 ? "" : url.substring(fragment);
        callback.call(base + (base.contains("?") ? "&" : "?") + info + tail);
    }
}
