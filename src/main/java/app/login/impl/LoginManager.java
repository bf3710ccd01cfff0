/*
 * Drives the login screens and the two background login paths. Each open method starts
 * OriginalLoginActivity with the current screen orientation; all but the plain login page also add
 * an IK_REQUEST_STAGE string that picks the screen. loginWithGoogle tries the GoogleGame platform,
 * falls back to loginAsGuest on failure, and opens the choose-login screen when the platform is
 * unsupported. loginAsGuest shows the loading dialog and then either sends a guest request or logs
 * in with stored credentials. The dialog, the guest request and the credentials task are shared
 * fields, so the switch button can interrupt whichever request is pending and the callbacks can
 * close the dialog.
 */
package app.login.impl;

import app.auth.Logger;
import app.auth.ResourceUtil;
import app.auth.UserDatabase;
import app.login.api.Module;
import app.core.SdkCore;
import app.net.GuestLoginRequest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.ui.origin.OriginalLoginActivity;

import java.lang.ref.SoftReference;

public class LoginManager 
  implements Module
{
  /**
   * Set by showLoginPage, showUpgrade and showGuestLogin, and cleared by clearForegroundActivity;
   * isActivityActive returns false while it is false.
   */
  public boolean resumed = false;
	public UserDatabase userDatabase;
	public GuestLoginRequest guestLoginRequest;
	public LoginTask credentialsTask;
	public Dialog loadingDialog;
	/**
	 * Activities are held through soft references so this manager does not keep them alive; the
	 * getters return null or a fallback once a referent has been reclaimed.
	 */
	public SoftReference<Activity> defaultActivityRef;
	public SoftReference<Activity> backgroundActivityRef;
	public SoftReference<Activity> foregroundActivityRef;
	public Context context;

	public void showLoginPage(Activity activity)
	{
		resumed = true;
		openLoginPage(activity);
	}

	public void showLoginSwitch(Activity activity) {
		openLoginSwitch(activity);
	}

	public void showRegister(Activity activity) {
		openRegister(activity);
	}

	public void showUpgrade(Activity activity) {
		resumed = true;
		openUpgrade(activity);
	}

	public void showGuestLogin(Activity activity)
	{
		resumed = true;
		openGuestLogin(activity);
	}

	/**
	 * Keeps only the context from the config; release has nothing to free.
	 */
	public void init(GarnetixRunConfig config) {
		this.context = config.getContext();
	}

	public void release()
	{
	}

	public final void openBindEmail(Activity activity) {
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putScreenOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "BINDEMAIL_SINGLE_ACTIVITY");
		activity.startActivity(intent);
	}

	public final void openChooseLogin(Activity activity) {
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putScreenOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "CHOOSW_LOGIN_STATE");
		activity.startActivity(intent);
	}

	/**
	 * Unlike the other open methods, it sets no IK_REQUEST_STAGE extra.
	 */
	public final void openLoginPage(Activity activity) { Intent intent = new Intent(activity, OriginalLoginActivity.class);
	putScreenOrientation(intent);
	activity.startActivity(intent);
	}

	public final void openLoginSwitch(Activity activity) {
		Logger.warnMessage("startLoginSwitchActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putScreenOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "LOGIN_SWITCH_ACTIVITY");
		activity.startActivity(intent);
	}

	public final void openRegister(Activity activity) {
		Logger.warnMessage("startRegisterActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putScreenOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "GARNETIX_REGISTER_STAGE");
		activity.startActivity(intent);
	}

	public final void openUpgrade(Activity activity) {
		Logger.warnMessage("startUpgradeActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putScreenOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "GUEST_UPGRADE_STAGE");
		activity.startActivity(intent);
	}

	/**
	 * 登录入口
	 */
	public void loginWithGoogle() {
		// The platform is looked up by name on each call; a null result, or a platform reporting
		// no Google support, goes straight to the fallback screen.
		ThirdPlatform thirdPlatform = SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		Log.e("", "thirdPlatform = " + thirdPlatform);
		if((thirdPlatform != null) && (thirdPlatform.isSupportGoogle())){
			thirdPlatform.requestLogin(new ThirdPlatform.LoginCallback() {
				public void onLoginSuccess()
				{
				}

				public void onLoginFailed()
				{
					Log.e("", "onLoginFailed  登录失败 游客登录");
					// A failed platform login drops into the guest flow, which reuses stored
					// credentials when any exist.
					LoginManager.this.loginAsGuest();
				}
			});
			return;
		}
		Log.e("", "不支持Google 游客登录");

		//最后回到默认界面
		openLoginFallback();
	}


	public void loginAsGuest() {
		String username = SdkCore.getInstance().getLoginSession().getUsername();
		String password = SdkCore.getInstance().getLoginSession().getPassword();

		// Created before the branch so the loading dialog's switch button finds a guest request to
		// interrupt, even on the credentials path.
		createGuestLoginRequest();
		showLoadingDialog();

		// Guest login runs only when both stored values are empty. If either one is stored,
		// loginWithCredentials runs, and it substitutes both stored values when one of them is
		// empty.
		if ((TextUtils.isEmpty(username)) && (TextUtils.isEmpty(password)))
		{
			 startDelayedConnect();
		}else{
			loginWithCredentials(username, password);
		}
	}
	
	/**
	 * 展示登录圈圈
	 */
	public final void showLoadingDialog(){
		// Builds a fresh dialog inside the posted Runnable each time; a dialog that is still
		// showing is dismissed first so two never stack.
		SdkCore.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if ((LoginManager.this.getLoadingDialog() != null) && (LoginManager.this.getLoadingDialog().isShowing())) {
					LoginManager.this.getLoadingDialog().dismiss();
				}
				// Style, layout and button ids are resolved by resource name against the current
				// activity, while the dialog itself is attached to SdkCore's main activity.
				int styleId = ResourceUtil.getStyleId(SdkCore.getInstance().getActivityHelper().getCurrentActivity(), "garnetix_fullscreen_transparent_dialog");
				LoginManager.this.setLoadingDialog(new Dialog(SdkCore.getInstance().getActivity(), styleId));
				LoginManager.this.getLoadingDialog().setContentView(ResourceUtil.getLayoutId(SdkCore.getInstance().getActivityHelper().getCurrentActivity(), "garnetix_login_loading"));

				int switchBtnId = ResourceUtil.getViewId(SdkCore.getInstance().getActivityHelper().getCurrentActivity(), "garnetix_loginloading_switch_btn");
				// The switch button shows only when SdkCore.switchUserEnabled is true; otherwise
				// it is GONE and takes no space.
				LoginManager.this.getLoadingDialog().findViewById(switchBtnId).setVisibility(SdkCore.switchUserEnabled ? View.VISIBLE : View.GONE);
				LoginManager.this.getLoadingDialog().findViewById(switchBtnId).setOnClickListener(new View.OnClickListener() {
					// Cancels both pending paths before leaving: the guest request and the
					// credentials task are interrupted, the dialog is closed, and the switch
					// screen opens with isLogin false.
					public void onClick(View v) {
						if (LoginManager.this.getGuestLoginRequest() != null) {
							LoginManager.this.getGuestLoginRequest().interrupt();
						}
						if (LoginManager.this.credentialsTask != null) {
							LoginManager.this.credentialsTask.interrupt();
						}
						if (LoginManager.this.getLoadingDialog().isShowing()) {
							LoginManager.this.getLoadingDialog().dismiss();
						}
						LoginManager.this.startSwitch(SdkCore.getInstance().getActivityHelper().getCurrentActivity(), false);
					}
				});
				LoginManager.this.getLoadingDialog().show();
				// Not cancelable, so the back key and outside taps leave the dialog up; it closes
				// through hideDialog, which the login callbacks call, or through the switch
				// button.
				LoginManager.this.getLoadingDialog().setCancelable(false);
			}
		});
	}

	/**
	 * Opens the choose-login screen on the default activity, which falls back to SdkCore's
	 * activity when none is held.
	 */
	public final void openLoginFallback()
	{
		Activity activity = getDefaultActivity();
		openChooseLogin(activity);
	}


	public final void openSwitchActivity(Activity activity, boolean isLogin) {
		Logger.warnMessage("startSwitchActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putScreenOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
		intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", isLogin);
		activity.startActivity(intent);
	}

	public void setForegroundActivity(Activity activity) {
		this.foregroundActivityRef = new SoftReference<Activity>(activity);
	}

	public void startBindEmail(Activity activity) {
		openBindEmail(activity);
	}

	public final void hideDialog()
	{
		if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
			this.loadingDialog.dismiss();
		}
	}

	/**
	 * Waits one second on a new thread, then connects the guest request unless it reports being
	 * interrupted, which gives the switch button time to cancel. The request is read through the
	 * getter after the wait, so a request created in the meantime is the one that connects.
	 */
	public final void startDelayedConnect() {
		new Thread()
		{
			public void run() {
				// An InterruptedException ends the sleep early but is ignored; the interrupted
				// check below still decides whether to connect.
				try {
					Thread.sleep(1000L);
				}
				catch (InterruptedException e) {
				}
				if (!LoginManager.this.getGuestLoginRequest().isInterrupted())
					LoginManager.this.getGuestLoginRequest().connect();
			}
		}
		.start();
	}

	public final void putScreenOrientation(Intent intent)
	{
		intent.putExtra("screen_orientation", SdkCore.getInstance().getScreenOrientation());
	}

	/**
	 * Replaces any earlier guest request. On success it stores the login through SdkCore, leaves
	 * guest mode, then on the UI thread saves the user record with the current time and hides the
	 * loading dialog. On failure it shows the message as a toast and hides the dialog.
	 */
	public final void createGuestLoginRequest() {
		this.guestLoginRequest = new GuestLoginRequest()
		{
			public void onGuestLoginSuccess(final String username, final String password, final String userId, final String displayName, final String loginToken, final String userType, String extraData) {
				Log.e("", "游客登录成功，请求回调");
				SdkCore.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken, userType, extraData);
				SdkCore.getInstance().setGuestMode(Boolean.FALSE);
				SdkCore.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						LoginManager.this.userDatabase = SdkCore.getInstance().getUserDatabase();
						LoginManager.this.userDatabase.saveUser(username, password, userId, displayName, loginToken, userType, System.currentTimeMillis(), 1);
						LoginManager.dismissLoadingDialog(LoginManager.this); 
					}}); 
			}
			public void onGuestLoginFailed(int code, String message) {
				SdkCore.getInstance().showToast(message);
				LoginManager.dismissLoadingDialog(LoginManager.this);
			}
		};
	}

	public final void openGuestLogin(Activity activity)
	{
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putScreenOrientation(intent);
		intent.putExtra("IK_REQUEST_STAGE", "GUEST_2GARNETIX_STAGE");
		activity.startActivity(intent);
	}

	public static void dismissLoadingDialog(LoginManager manager) {
		manager.hideDialog();
	}

	public Activity getBackgroundActivity() {
		return this.backgroundActivityRef == null ? null : this.backgroundActivityRef.get();
	}

	/**
	 * Returns the held default activity, or SdkCore's activity when no reference is held or its
	 * referent has been reclaimed.
	 */
	public Activity getDefaultActivity()
	{
		if (this.defaultActivityRef == null) {
			return SdkCore.getInstance().getActivity();
		}
		if (this.defaultActivityRef.get() == null) {
			return SdkCore.getInstance().getActivity();
		}

		return this.defaultActivityRef.get();
	}

	public Activity getForegroundActivity() {
		return this.foregroundActivityRef == null ? null : this.foregroundActivityRef.get();
	}

	/**
	 * True only when resumed is set and the foreground activity is still referenced and not
	 * finishing; if any of these fails, the result is false.
	 */
	public boolean isActivityActive()
	{
		if (!this.resumed) {
			return false;
		}
		if (this.foregroundActivityRef == null) {
			return false;
		}

		if (this.foregroundActivityRef.get() == null) {
			return false;
		}

		return !this.foregroundActivityRef.get().isFinishing();
	}

	/**
	 * Clears both the resumed flag and the soft reference, so isActivityActive returns false until
	 * a show method and setForegroundActivity run again.
	 */
	public void clearForegroundActivity() {
		this.resumed = false;
		if (this.foregroundActivityRef != null) {
			this.foregroundActivityRef.clear();
			this.foregroundActivityRef = null;
		}
	}

	public void setBackgroundActivity(Activity activity) {
		this.backgroundActivityRef = new SoftReference<Activity>(activity);
	}

	public void startSwitch(Activity activity, boolean isLogin) {
		openSwitchActivity(activity, isLogin);
	}

	/**
	 * Example: a non-empty username with an empty password makes both values come from the login
	 * session, discarding the given username. The task is kept in credentialsTask so the switch
	 * button can interrupt it.
	 */
	public void loginWithCredentials(String username, String password)
	{
		String userName = username;
		String pass = password;
		if ((TextUtils.isEmpty(username)) || (TextUtils.isEmpty(password))) {
			userName = SdkCore.getInstance().getLoginSession().getUsername();
			pass = SdkCore.getInstance().getLoginSession().getPassword();
		}

		this.credentialsTask = new LoginTask(this, userName, pass);
		this.credentialsTask.connect();
	}

	public Dialog getLoadingDialog() { return this.loadingDialog; }

	public void setLoadingDialog(Dialog dialog) { this.loadingDialog = dialog; }

	public GuestLoginRequest getGuestLoginRequest() { return this.guestLoginRequest; }


}
