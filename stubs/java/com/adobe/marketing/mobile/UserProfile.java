// Stand-in for the Adobe UserProfile extension: registerExtension() registers it.
package com.adobe.marketing.mobile;

public final class UserProfile {
    public static void registerExtension() {
        MobileCore.extensions.add("UserProfile");
    }
}
