/* Stand-in for Play Install Referrer's InstallReferrerClient: startConnection answers on the main
   thread with OK when a run or test has set referrer details with setReferrer(details), and with
   SERVICE_UNAVAILABLE when none is set; getInstallReferrer gives the details set, and throws
   RemoteException when none is set (stubs/, not the real library). */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    private static ReferrerDetails referrer;

    private InstallReferrerClient() {
    }

    /** Sets the referrer details the stand-in gives out (null: none, so it is unavailable). */
    public static synchronized void setReferrer(ReferrerDetails details) {
        referrer = details;
    }

    private static synchronized ReferrerDetails referrer() {
        return referrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(referrer() != null
                        ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        ReferrerDetails details = referrer();
        if (details == null) {
            throw new RemoteException("No install referrer is set on the stand-in");
        }
        return details;
    }
}
