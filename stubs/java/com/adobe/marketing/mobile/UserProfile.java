// Stand-in for the Adobe UserProfile extension: b() registers it.
package com.adobe.marketing.mobile;

public final class UserProfile {
    public static void b() {
        MobileCore.extensions.add("UserProfile");
    }
}
