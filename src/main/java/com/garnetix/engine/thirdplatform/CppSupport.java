/*
 * Gives native code entry points that start fast login, user switching and logout through the
 * GarnetixPlatform user manager, each passing null where a callback would go; the native methods
 * are bound from a loaded native library.
 */
package com.garnetix.engine.thirdplatform;

import android.app.Activity;

import com.garnetix.engine.GarnetixPlatform;

public class CppSupport {
	public CppSupport() {

	}

	public void requestLogin(Activity activity) {
		GarnetixPlatform.getInstance().getUserManager().requestFast(activity, null);
	}

	public void requestSwitchUser(Activity activity) {
		GarnetixPlatform.getInstance().getUserManager()
				.requestSwitchUser(activity, null, false);
	}

	public void requestLogout() {
		GarnetixPlatform.getInstance().getUserManager().requestLogout(null);
	}

	private native void nativeNotifyLoginFailed();

	private native void nativeNotifyLoginSuccess();

	private native void nativeNotifyRechargeFailed();

	private native void nativeNotifyRechargeSuccess();

	private native void nativeInit();
}
