/*
 * On creation, connects to the Play Install Referrer service. When the connection setup reports
 * OK, it fetches the install referrer on a new thread. If that referrer differs from the one saved
 * in shared preferences, it is reported once through InstallReferrerReport.
 */
package com.garnetix.service;

import app.net.InstallReferrerReport;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.HashMap;
import java.util.Map;

public class InstallReferrerService extends Service {
    /**
     * Built and connected in onCreate, then read from the worker thread started by
     * requestInstallReferrer.
     */
    public InstallReferrerClient referrerClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns "" when nothing has been saved. This reads the "PlayEclubReferrer" file, not the
     * "GarnetixReferrer" file that GarnetixReferrerReceiver writes.
     */
    public String getSavedReferrer() {
        SharedPreferences sp = getSharedPreferences("PlayEclubReferrer", MODE_PRIVATE);
        return sp.getString("Referrer", "");
    }

    /**
     * Must be called only after the connection reports OK, because it uses referrerClient on a new
     * thread.
     */
    public void requestInstallReferrer() {
        new Thread() {
            public void run() {
                super.run();
                try {
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    String referrer = response.getInstallReferrer();
                    long referrerClickTime = response.getReferrerClickTimestampSeconds();
                    long appInstallTime = response.getInstallBeginTimestampSeconds();
                    // Skips the report when the referrer matches the saved value. With nothing
                    // saved, only an empty referrer is skipped.
                    if (getSavedReferrer().equals(response.getInstallReferrer())) {
                        return;
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("referrer", response.getInstallReferrer());
                    Log.e("referrer ====>", response.getInstallReferrer());
                    // The service itself serves as the context for the report.
                    InstallReferrerReport report = new InstallReferrerReport(params, InstallReferrerService.this);

                    // 仅提交一次，不进行成功不成功检查
                    report.report();


                } catch (RemoteException e) {
                }
            }
        }.start();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        // The connection is asynchronous, so the referrer is requested only from the callback.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK leads to a request. FEATURE_NOT_SUPPORTED, SERVICE_UNAVAILABLE and any
                // other code end with no report.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established

                        Log.w("", "InstallReferrerService : OK");
                        requestInstallReferrer();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established

                        break;
                }
            }

            // A disconnect is ignored, and no reconnect is attempted.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

}
