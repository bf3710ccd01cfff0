/*
 * Supplies shared defaults for ThirdPlatform implementations: a lookup into the params map given
 * at construction, empty invite, token, share and tracking hooks that subclasses override, and a
 * Google Play services availability check.
 */
package com.garnetix.engine.thirdplatform;

import app.core.SdkCore;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;

import java.util.Map;

import app.auth.Logger;

public abstract class BaseThirdPlatform implements ThirdPlatform {

	public Map<String, String> paramMap;

	public BaseThirdPlatform(Map<String, String> params) {
		paramMap = params;
	}

	@Override
	public String getParam(String key) {
		return paramMap.get(key);
	}

	public void requestInvite(InviteManager.InviteRequest request) {
	}

	public void getAccessToken(ThirdPlatformManager.TokenListener tokenListener) {

	}

	public void requestShare(ShareManager.ShareRequest request) {
	}

	public void trackCompletedTutorial(Context ctx) {

	}

	public void trackLevelFinished(Context ctx, String level) {
	}

	@Override
	public boolean isSupportGoogle() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(SdkCore.getInstance().getContext());
		boolean flag;
		// Any code other than ConnectionResult.SUCCESS, which is 0, counts as unavailable, so
		// missing, outdated or disabled services all return false.
		if (resultCode != 0) {
			Logger.warnMessage("Devices not support Google Plus , Guest Login");
			flag = false;
		} else {
			flag = true;
			Logger.warn("GoogleGame", "GooglePlayServices is Available");
		}
		return flag;
	}
}
