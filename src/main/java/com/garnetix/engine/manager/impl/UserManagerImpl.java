/*
 * Handles login, user switching, logout and share links by delegating to the SDK login session,
 * login manager and user store. getShareUrl builds an MD5 token from the app, channel, user,
 * server and role ids and hands the link to the listener at once. It uploads the token only when
 * it differs from the locally cached one. The cache is updated only after the server answers with
 * code 0, so a failed upload is tried again on the next call.
 */
package com.garnetix.engine.manager.impl;

import app.login.impl.UserInfoCache;
import app.core.SdkCore;
import app.net.ShareTokenRequest;
import app.auth.Logger;
import app.auth.Md5;

import android.app.Activity;
import android.text.TextUtils;

import com.garnetix.engine.manager.AbstractUserManager;
import com.garnetix.entity.User;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.interfac.ShareUrlListener;
import com.garnetix.manager.UserManager;
import com.garnetix.network.Response;

public class UserManagerImpl extends AbstractUserManager {
	/**
	 * Created again from the SDK context each time it is used, in getShareUrl and in the upload
	 * success callback.
	 */
	public UserInfoCache sharedPreferencesUserInfoCache;

	@Override
	public void doFastLogin() {
		SdkCore.getInstance().getLoginSession().setFastLogin(true);
		String userType = SdkCore.getInstance().getLoginSession()
				.getUserType();
		Logger.error("usertype---->" + userType);
		// A stored user type leads to auto login; without one, Google sign-in starts. Both paths
		// set the fast-login flag.
		if (!TextUtils.isEmpty(userType)) {
			requestAutoLogin();
		} else {
			SdkCore.getInstance().getLoginSession().setFastLogin(true);
			SdkCore.getInstance().getLoginManager().loginWithGoogle();
		}
	}

	@Override
	public void doLogin() {
		SdkCore.getInstance().getLoginManager()
				.showLoginPage(getActivityContext());
	}

	@Override
	public void doSwitchUser(boolean restart) {
		// The login mode is set to "playgame" before the switch starts; doLoginSwitchUser does the
		// same.
		SdkCore.getInstance().getLoginSession().setLoginMode("playgame");
		SdkCore.getInstance().getLoginManager()
				.startSwitch(getActivityContext(), restart);
	}

	@Override
	public void doLoginSwitchUser() {
		SdkCore.getInstance().getLoginSession().setLoginMode("playgame");
		SdkCore.getInstance().getLoginManager()
				.showLoginSwitch(getActivityContext());
	}

	@Override
	public void doLogout() {
		SdkCore.getInstance().getUserStore().logout();
	}

	/**
	 * 生成分享链接，令牌变化时上传到服务器
	 */
	@Override
	public void getShareUrl(Activity activity, UserManager.GameUserInfo gameUserInfo,
			ShareUrlListener listener) {
		String appId = SdkCore.getInstance().getAppId();
		String channelId = SdkCore.getInstance().getChannelId();
		User u = SdkCore.getInstance().getUserStore().getCurrentUser();
		// With no current user the user id part is empty, so the hashed string looks like
		// "app_chan__srv_role".
		String userId = u == null ? "" : u.getUserId();
		String serverId = gameUserInfo.getServerId();
		String roleId = gameUserInfo.getUserId();
		String params = appId + "_" + channelId + "_" + userId + "_" + serverId
				+ "_" + roleId;
		// The same five ids always give the same token, so repeat calls for one role match the
		// cached token and skip the upload.
		String generateShareToken = Md5.md5(params);
		// The listener gets the link before any upload is attempted and does not depend on its
		// result.
		listener.callBack("https://app.adjust.com/YOUR_TRACKER_TOKEN?label=" + generateShareToken);
		sharedPreferencesUserInfoCache = new UserInfoCache(SdkCore
				.getInstance().getContext());
		String selfToken = sharedPreferencesUserInfoCache
				.getShareTokenSelf(SdkCore.getInstance().getContext());
		if (!generateShareToken.equals(selfToken)) {
			uploadShareTokenToServer(activity, generateShareToken, gameUserInfo);
		}
		Logger.error("selfToken  ===>" + selfToken + "  generateShareToken===>"
				+ generateShareToken);
	}

	private void uploadShareTokenToServer(final Activity activity,
			final String generateShareToken, UserManager.GameUserInfo gameUserInfo) {
		// With no logged-in user, nothing is uploaded and the cached token stays as it was.
		if (SdkCore.getInstance().getUserStore().getCurrentUser() != null) {
			ShareTokenRequest request = new ShareTokenRequest(activity,
					gameUserInfo, generateShareToken);
			request.setResponse(new Response() {
				@Override
				public void onResponse(Result result) {
					int ecode = result.getCode();
					Logger.error("uploadShareTokenToServer  ===> sucess!!"
							+ ecode + "====>" + generateShareToken);
					// Only code 0 saves the token; any other code keeps the old cache, so the next
					// getShareUrl uploads again.
					if (ecode == 0) {
						sharedPreferencesUserInfoCache = new UserInfoCache(
								SdkCore.getInstance().getContext());
						sharedPreferencesUserInfoCache.saveShareTokenSelf(
								generateShareToken, activity);
					}
				}
			});
			request.connect();
		}
	}

	@Override
	public void requestSwitchUser(Activity activity,
			final SwitchUserHandler switchUserHandler, boolean restart) {
		// While the login manager reports an active activity, the request is dropped: the handler
		// is not registered and no event follows.
		if (SdkCore.getInstance().getLoginManager().isActivityActive()) {
			return;
		}
		super.requestSwitchUser(activity, switchUserHandler, restart);
	}

}
