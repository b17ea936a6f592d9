// Stand-in for the Adobe Lifecycle extension: b() registers it.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    public static void b() {
        MobileCore.extensions.add("Lifecycle");
    }
}
