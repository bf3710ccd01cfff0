package app.core;

import com.garnetix.entity.User;
import com.garnetix.event.UserLogoutEvent;

/**
 * The user signed in during this run.
 */
public class UserStore {

	private volatile User currentUser;

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User user) {
		currentUser = user;
	}

	/** The current user's login token, or null when nobody is signed in. */
	public String getLoginToken() {
		User user = currentUser;
		return user == null ? null : user.getToken();
	}

	/** Signs the current user out: UserLogoutEvent 0 with the user, or 1 when nobody was signed in. */
	public void logout() {
		User user = currentUser;
		currentUser = null;
		SdkCore.getInstance().getEventBus().post(new UserLogoutEvent(user == null ? 1 : 0, user));
	}
}
