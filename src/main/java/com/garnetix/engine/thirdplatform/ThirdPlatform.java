/*
 * Declares what each third-party login platform provides: a name, parameter lookup, login
 * reporting success or failure through a callback, logout, binding, display resources and a
 * Google-support flag.
 */
package com.garnetix.engine.thirdplatform;

import com.garnetix.utils.NotProguard;

public interface ThirdPlatform extends NotProguard{

	public String getName();

	public String getParam(String key);

	public void requestLogin(LoginCallback callback);

	public int getIconResource();

	public int getResourceLoginText();

	public void requestLogout();

	public void requestBind();

	public boolean isSupportGoogle();

	public interface LoginCallback {
		void onLoginSuccess();

		void onLoginFailed();
	}
}
