/*
 * Abstract one-shot handler that maps a UserLogoutEvent to onLogoutSuccess with the user, or to
 * onUserNotLogin.
 */
package com.garnetix.event.handler;

import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLogoutEvent;

public abstract class UserLogoutHandler implements OnceEventHandler {

	@Handle(UserLogoutEvent.class)
	private void onUserLogout(UserLogoutEvent e) {
		// Unlike the sibling handlers, no branch calls SdkCore.finishRequest; codes other than 0
		// and 1 are ignored.
		switch (e.getResult()){
			case 0:
				onLogoutSuccess(e.getUser());
				break;
			case 1:
				onUserNotLogin();
				break;
			default:break;
		}
	}
	public abstract void onLogoutSuccess(User user);
	public abstract void onUserNotLogin();
}
