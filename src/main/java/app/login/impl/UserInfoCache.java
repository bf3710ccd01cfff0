/*
 * Persists the login session in the private SharedPreferences file GARNETIX_USERINFO. Each setter
 * opens an editor, writes one to three keys and commits synchronously, and each getter returns an
 * empty string or false when its key is absent. The constructor opens the prefs handle, init opens
 * it again, and release nulls it, so the prefs-based methods need init again after release. The
 * share-token methods instead open the file from a passed Context on every call.
 */
package app.login.impl;

import android.content.Context;
import android.content.SharedPreferences;

import app.auth.Logger;
import app.login.api.LoginSession;

import com.garnetix.engine.GarnetixRunConfig;

public final class UserInfoCache
	implements LoginSession
{
	/**
	 * Opens the file at once, so an instance is usable without calling init.
	 */
	public UserInfoCache(Context context)
	{
		this.prefs = context.getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
	}

	/**
	 * Writes all three values in one commit, so they are stored together or not at all; the commit
	 * result is only logged.
	 */
	public void saveLoginInfo(String userId, String displayName, String loginToken) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("GARNETIX_USER_ID", userId);
		editor.putString("GARNETIX_DISPLAY_NAME", displayName);
		editor.putString("GARNETIX_LOGIN_TOKEN", loginToken);
		if (editor.commit())
			Logger.error("from sp  logintoken save sucess");
		else
			Logger.error("from sp  logintoken save Error");
	}

	public void setPassword(String password)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("GARNETIX_PASSWORD_", password);
		editor.commit();
	}

	/**
	 * Returns an empty string when no password has been stored.
	 */
	public String getPassword()
	{
		return this.prefs.getString("GARNETIX_PASSWORD_", "");
	}

	public String getTouristLoginToken() {
		return this.prefs.getString("GARNETIX_TOURIST_LOGIN_TOKEN_KEY", "");
	}

	public String getLoginToken() {
		return this.prefs.getString("GARNETIX_LOGIN_TOKEN", "");
	}
	public String getUserId() {
		return this.prefs.getString("GARNETIX_USER_ID", "");
	}
	/**
	 * Reopens the same file from the config's context, replacing the handle set by the
	 * constructor.
	 */
	public void init(GarnetixRunConfig config) {
		this.prefs = config.getContext().getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
	}

	public void setEmail(String email) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("GARNETIX_EMAIL", email);
		editor.commit();
	}

	public void setLastLoginTime(String time)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("LAST_TIME_LOGIN_KEY", time);
		editor.commit();
	}

	public void setLastStage(String stage)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("LAST_STAGE", stage);
		editor.commit();
	}

	public String getTouristUserId()
	{
		return this.prefs.getString("GARNETIX_TOURIST_USERID_KEY", "");
	}

	/**
	 * A missing key reads as false.
	 */
	public Boolean isClickNoneLogin() {
		return Boolean.valueOf(this.prefs.getBoolean("CLICKNONELOGIN", false));
	}

	/**
	 * The Boolean is unboxed, so a null argument throws NullPointerException; setClickNoneLogin
	 * behaves the same way.
	 */
	public void setFirstLogin(Boolean isFirstLogin) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("FIRST_LOGIN", isFirstLogin.booleanValue());
		editor.commit();
	}

	/**
	 * After this, every method that uses prefs throws NullPointerException until init runs; the
	 * share-token methods keep working because they take a Context.
	 */
	public void release()
	{
		this.prefs = null;
	}

	/**
	 * Reads through the passed context rather than prefs, so it still works after release.
	 */
	public String getShareTokenSelf(Context context) {
		return context.getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE).getString("SHEARETOKEN_SELF", "");
	}

	public void setTouristCredentials(String userId, String loginToken)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("GARNETIX_TOURIST_USERID_KEY", userId);
		editor.putString("GARNETIX_TOURIST_LOGIN_TOKEN_KEY", loginToken);
		editor.commit();
	}

	/**
	 * A null token is ignored and the stored value is kept; saveShareTokenInviter follows the same
	 * rule.
	 */
	public void saveShareTokenSelf(String token, Context context) {
		if (token != null) {
			SharedPreferences pref = context.getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("SHEARETOKEN_SELF", token);
			editor.commit();
		}
	}

	public String getUsername() {
		return this.prefs.getString("GARNETIX_USERNAME_", "");
	}

	public String getUserType() {
		return this.prefs.getString("GARNETIX_USERTYPE", "");
	}

	public void setUsername(String username) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("GARNETIX_USERNAME_", username);
		editor.commit();
	}

	public void setUserType(String userType) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("GARNETIX_USERTYPE", userType);
		editor.commit();
	}

	public void setClickNoneLogin(Boolean clickNoneLogin) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("CLICKNONELOGIN", clickNoneLogin.booleanValue());
		editor.commit();
	}

	public String getShareTokenInviter(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
		return pref.getString("SHEARETOKEN_INVITER", "");
	}

	public void saveShareTokenInviter(String token, Context context) {
		if (token != null) {
			SharedPreferences pref = context.getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("SHEARETOKEN_INVITER", token);
			editor.commit();
		}
	}

	public void setFastLogin(boolean fastLogin) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("FAST_LOGIN", fastLogin);
		editor.commit();
	}

	public void setLoginMode(String loginMode) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("LOGIN_MODE", loginMode);
		editor.commit();
	}

	public void setLoginType(String loginType) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("LOGIN_TYPE", loginType);
		editor.commit();
	}

	/**
	 * Handle to GARNETIX_USERINFO, shared by every getter and setter except the share-token
	 * methods; null after release.
	 */
	public SharedPreferences prefs;
}
