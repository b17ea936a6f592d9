// Stand-in for the Play install-referrer state listener: onInstallReferrerSetupFinished(responseCode) once set up (0 is OK).
package com.android.installreferrer.api;

/**
 * Lacks the library's onInstallReferrerServiceDisconnected method.
 */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);
}
