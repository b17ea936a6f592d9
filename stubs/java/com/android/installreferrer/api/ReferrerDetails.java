// Stand-in for the Play install-referrer details: originalBundle holds install_referrer.
package com.android.installreferrer.api;

import android.os.Bundle;

/**
 * Has no getters such as getInstallReferrer, unlike the library's class.
 */
public final class ReferrerDetails {
    public final Bundle originalBundle;

    ReferrerDetails(Bundle bundle) {
        originalBundle = bundle;
    }
}
