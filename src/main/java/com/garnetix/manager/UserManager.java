/*
 * Declares the SDK's user-account operations: email binding, pre-login, quick login, logout, user
 * switch, upgrade, an auto-login switch, the platform friend list and share links. Most of them
 * take a handler or listener and return void, so their results arrive through callbacks.
 * getActiveUser is the only query. GameUserInfo holds the game's own server id, user name and user
 * id, and is passed to bindGameUserInfo and getShareUrl.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.entity.User;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.PreLoginHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.interfac.ShareUrlListener;
import com.garnetix.utils.NotProguard;

public interface UserManager extends NotProguard {

	/**
	 * The game's own user: server id, user name and user id; each setter returns this.
	 */
	public static class GameUserInfo implements NotProguard {
		/**
		 * All three fields stay null until their setter runs, and each getter returns whatever was
		 * last set, null included.
		 */
		private String serverId;
		private String username;
		private String userId;

		public String getServerId() {
			return serverId;
		}

		public String getUsername() {
			return username;
		}

		public String getUserId() {
			return userId;
		}

		/**
		 * Each setter returns this so calls chain, e.g. new
		 * GameUserInfo().setServerId(s).setUsername(n).setUserId(id).
		 */
		public GameUserInfo setServerId(String serverId) {
			this.serverId = serverId;
			return this;
		}

		public GameUserInfo setUsername(String username) {
			this.username = username;
			return this;
		}

		public GameUserInfo setUserId(String userId) {
			this.userId = userId;
			return this;
		}
	}

	/**
	 * Each handler gets its result through its callbacks, not a return value.
	 */
	void bindEmail(Activity activity, BindEmailHandler handler);

	void bindGameUserInfo(GameUserInfo user);

	void enableAutoLogin(boolean enable);

	/**
	 * The logged-in user, or null.
	 */
	User getActiveUser();

	void getPlatFormFriendList(Activity activity, String platformName, int limit, int offset,
                               ThiredPlatFormHandler handler);

	/**
	 * The share link goes to listener's callBack.
	 */
	void getShareUrl(Activity activity, GameUserInfo gameUserInfo, ShareUrlListener listener);

	void preLogin(Activity act, String tagName, String tagValue, PreLoginHandler handler);

	void requestFast(Activity act, UserLoginHandler handler);

	void requestLogout(UserLogoutHandler handler);

	void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean login);

	void requestUpgrade(Activity activity, UserUpgradeHandler handler);
}
