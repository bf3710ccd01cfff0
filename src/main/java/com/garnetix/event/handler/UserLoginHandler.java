/*
 * Turns a posted UserLoginEvent into one of three abstract callbacks that a subclass implements,
 * choosing by the event's result code in a private @Handle method.
 */
package com.garnetix.event.handler;

import app.core.SdkCore;

import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;

public abstract class UserLoginHandler implements OnceEventHandler {

	/**
	 * Result 0 success, 1 cancel, 2 failure; the request is finished before each callback.
	 */
	@Handle(UserLoginEvent.class)
	private void onUserLogin(UserLoginEvent event) {
		switch (event.getResult()) {
		case 0:
			SdkCore.getInstance().finishRequest();
			onLoginSuccess(event.getUser());
			break;
		case 1:
			SdkCore.getInstance().finishRequest();
			onUserCancel();
			break;
		case 2:
			SdkCore.getInstance().finishRequest();
			onLoginFailed();
			break;
		// Any code outside 0 to 2 neither finishes the request nor calls a callback.
		default:
			break;
		}
	}
	public abstract void onLoginSuccess(User user);
	public abstract void onUserCancel();
	public abstract void onLoginFailed();
}
