// Stand-in for the Adobe Lifecycle extension: registerExtension() registers it.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    public static void registerExtension() {
        MobileCore.extensions.add("Lifecycle");
    }
}
