/* Stand-in for Play Install Referrer's InstallReferrerStateListener: told how the connection
   started (stubs/, not the real library). */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
