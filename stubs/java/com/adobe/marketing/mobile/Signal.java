// Stand-in for the Adobe Signal extension: registerExtension() registers it.
package com.adobe.marketing.mobile;

public final class Signal {
    public static void registerExtension() {
        MobileCore.extensions.add("Signal");
    }
}
