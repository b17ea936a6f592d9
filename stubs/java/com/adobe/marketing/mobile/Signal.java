// Stand-in for the Adobe Signal extension: b() registers it.
package com.adobe.marketing.mobile;

public final class Signal {
    public static void b() {
        MobileCore.extensions.add("Signal");
    }
}
