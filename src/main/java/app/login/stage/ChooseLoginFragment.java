/*
 * Lets the player pick how to log in, then runs the login in the background behind a full-screen
 * loading dialog. startLogin reads the stored username and password from the SDK's login session.
 * When both are empty it fires a guest request after a one-second pause; otherwise it runs a
 * credential LoginTask. Both success paths save the login info and account in SdkCore, turn guest
 * mode off, finish the stage and store the user in the UserDatabase on the UI thread. The
 * loggingIn flag blocks overlapping attempts and is cleared on success, on failure, or when the
 * dialog's switch button interrupts both requests and opens the switch-account screen.
 */
package app.login.stage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.ui.origin.OriginalLoginActivity;

import app.core.SdkCore;
import app.auth.Logger;
import app.auth.ResourceUtil;
import app.auth.UserDatabase;
import app.login.view.LoginButtonPanel;
import app.net.GuestLoginRequest;

public class ChooseLoginFragment extends BaseLoginStage {

	/**
	 * Replaced on each showLoadingDialog call and read by dismissLoadingDialog from the login
	 * callbacks.
	 */
	public Dialog loadingDialog;

	public UserDatabase userDatabase;
	public Context context;

	/**
	 * Guards startLogin against re-entry; reset when an attempt succeeds, fails or is abandoned
	 * through the switch button.
	 */
	public boolean loggingIn = false;
	/**
	 * Rebuilt on every startLogin, even when credentials will be used, so connectAfterDelay and
	 * the switch handler always see the current attempt's request.
	 */
	public GuestLoginRequest guestLoginRequest;
	/**
	 * Stays null until the first credential login, which is why the switch handler checks it
	 * before interrupting.
	 */
	public LoginTask credentialsTask;

	public void startLogin() {

		// A second tap while a request is still in flight is ignored.
		if(loggingIn){
			return;
		}
		
		loggingIn = true;
		
		String username = SdkCore.getInstance().getLoginSession().getUsername();
		String password = SdkCore.getInstance().getLoginSession().getPassword();

		// Must be built before connectAfterDelay runs, because the delayed thread dereferences the
		// request without a null check.
		createGuestLoginRequest();

		showLoadingDialog();

		// The guest route is taken only when both values are empty; a pair with just one empty
		// value goes to loginWithCredentials, which re-reads the same session values and sends
		// them as they are.
		if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
			connectAfterDelay();
		} else {
			loginWithCredentials(username, password);
		}

	}

	public final void createGuestLoginRequest() {

		this.guestLoginRequest = new GuestLoginRequest() {

			@Override
			public void onGuestLoginSuccess(String username, String password, String userId,
					String displayName, String loginToken, String userType,
					String extraData) {

				// The new guest credentials are saved and guest mode is cleared before the stage
				// ends; the database write is deferred to the UI thread.
				SdkCore.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken,
						userType, extraData);
				SdkCore.getInstance().setGuestMode(Boolean.FALSE);

				SdkCore.getInstance().saveAccount(username, password);

				dismissLoadingDialog();

				finishStage(true);

				SdkCore.getInstance().runOnUiThread(new Runnable() {

					public void run() {

						// The database handle is fetched again here rather than reused from an
						// earlier call.
						setUserDatabase(SdkCore.getInstance().getUserDatabase());
						getUserDatabase().saveUser(username, password, userId,
								displayName, loginToken, userType, System.currentTimeMillis(), 1);
						// Cleared only after the user row is written, so no new attempt can start
						// before then.
						loggingIn = false;
					}
				});

			}

			@Override
			public void onGuestLoginFailed(int resultCode, String reason) {

				// Shows the server's reason and frees the flag so the user can retry.
				SdkCore.getInstance().showToast(reason);
				
				dismissLoadingDialog();
				
				loggingIn = false;

			}

		};
	}

	public final void showLoadingDialog() {

		SdkCore.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A dialog left from a previous attempt is dismissed before the field is replaced,
				// so it cannot stay on screen with no reference to it.
				if (getLoadingDialog() != null
						&& getLoadingDialog().isShowing()) {
					getLoadingDialog().dismiss();
				}

				// Style, layout and view ids are looked up by resource name at runtime through
				// ResourceUtil.
				int loadingDialogStyle = ResourceUtil.getStyleId(context,
						"garnetix_fullscreen_transparent_dialog");
				int loadingLayout = ResourceUtil.getLayoutId(context,
						"garnetix_login_loading");
				int switchBtn = ResourceUtil.getViewId(context,
						"garnetix_loginloading_switch_btn");

				// Attached to the activity SdkCore reports as current, not to this fragment's own
				// activity, which may already be finished.
				setLoadingDialog(new Dialog(SdkCore.getInstance().getActivityHelper().getCurrentActivity(),loadingDialogStyle));
				getLoadingDialog().setContentView(loadingLayout);
				// The switch button is shown only when SdkCore.switchUserEnabled is set, but its
				// click handler is attached either way.
				getLoadingDialog().findViewById(switchBtn).setVisibility(
						SdkCore.switchUserEnabled ? View.VISIBLE : View.GONE);

				getLoadingDialog().findViewById(switchBtn)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Both requests are interrupted because either may be running; the
								// guest request's interrupted flag stops connectAfterDelay from
								// connecting if the tap lands during its one-second sleep.
								if (getGuestLoginRequest() != null) {
									getGuestLoginRequest().interrupt();
								}
								if (credentialsTask != null) {
									credentialsTask.interrupt();
								}
								if (getLoadingDialog().isShowing()) {
									getLoadingDialog().dismiss();
								}

								loggingIn = false;

								// Passes false for isLoginPage; the cast requires the SDK's
								// context to be an Activity.
								openSwitchActivity(
										(Activity) SdkCore.getInstance().getContext(), false);
							}
						});

				getLoadingDialog().show();
				// Non-cancelable, so the back key cannot hide the dialog while a request runs; the
				// switch button is the only way out.
				getLoadingDialog().setCancelable(false);
			}
		});

	}

	/**
	 * Runs on a plain background thread. An interrupted sleep is ignored, and connect still
	 * happens unless the request itself was interrupted.
	 */
	public final void connectAfterDelay() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				if (!getGuestLoginRequest().isInterrupted()) {
					getGuestLoginRequest().connect();
				}
			}
		}.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Set here, so showLoadingDialog and the other resource lookups depend on onCreateView
		// having run first.
		this.context = SdkCore.getInstance().getContext();
		View view = inflater
				.inflate(ResourceUtil.getLayoutId(context,
						"garnetix_fragment_choose_login"), null);

		LoginButtonPanel panel = new LoginButtonPanel();

		panel.init(view, getActivity());

		// The hosting activity is finished before the login starts, which is why the loading
		// dialog uses SdkCore's current activity.
		panel.setLoginCallback(new OnBackListener() {

			@Override
			public void onBack() {

				if (getActivity() != null) {
					// dismiss activity
					getActivity().finish();
				}

				startLogin();
			}
		});

		view.findViewById(ResourceUtil.getViewId(context, "register_return_btn"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		return view;
	}

	@Override
	public void onBackPressed() {

		// Ends the stage with true, the same value used after a successful login.
		super.onBackPressed();

		finishStage(true);

	}

	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	public final void dismissLoadingDialog() {

		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
		}

	}

	/**
	 * Credential login that holds the fragment in owner; the nested runnables reach the fragment
	 * through loginTask.owner.
	 */
	public class LoginTask extends app.net.LoginTask {

		private final ChooseLoginFragment owner;

		public LoginTask(ChooseLoginFragment owner, String username,
				String password) {
			super(username, password);

			this.owner = owner;
		}

		@Override
		public void onLoginSuccess(String username, String password, String userId,
				String displayName, String loginToken, String userType,
				String extraData) {

			// Login info is saved on the callback thread here and again in LoginSuccessRunnable on
			// the UI thread; the dialog is dismissed without waiting for that runnable.
			SdkCore.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken,
					userType, extraData);

			SdkCore.getInstance().setGuestMode(Boolean.FALSE);

			SdkCore.getInstance().runOnUiThread(
					new LoginSuccessRunnable(this, username, password, userId,
							displayName, loginToken, userType, extraData));

			this.owner.dismissLoadingDialog();

		}

		@Override
		public void onLoginFailed(int resultCode, String reason) {

			SdkCore.getInstance().showToast(reason);
			
			owner.dismissLoadingDialog();
			
			// Frees the flag so the user can try again after a failed credential login.
			owner.loggingIn = false;

		}

		/**
		 * Carries the login result to the UI thread as final fields, so the values outlive the
		 * callback.
		 */
		public class LoginSuccessRunnable implements Runnable {

			public final LoginTask loginTask;

			public final String username;
			public final String password;
			public final String userId;
			public final String displayName;
			public final String loginToken;
			public final String userType;
			public final String extraData;

			public LoginSuccessRunnable(LoginTask loginTask, String username,
					String password, String userId, String displayName, String loginToken,
					String userType, String extraData) {

				this.loginTask = loginTask;

				this.username = username;
				this.password = password;
				this.userId = userId;
				this.displayName = displayName;
				this.loginToken = loginToken;
				this.userType = userType;
				this.extraData = extraData;

			}

			@Override
			public void run() {

				// Frees the flag, saves the info and account, ends the stage, then queues
				// PostLoginRunnable so the database write happens in a later UI-thread pass.
				loginTask.owner.loggingIn = false;
				
				SdkCore.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken, userType,
						extraData);

				SdkCore.getInstance().saveAccount(username, password);

				SdkCore.getInstance().setGuestMode(Boolean.FALSE);

				loginTask.owner.finishStage(true);

				SdkCore.getInstance().runOnUiThread(new PostLoginRunnable(this));

			}

			public class PostLoginRunnable implements Runnable {

				public final LoginSuccessRunnable successRunnable;

				public PostLoginRunnable(LoginSuccessRunnable successRunnable) {

					this.successRunnable = successRunnable;
				}

				@Override
				public void run() {

					// Same user write as the guest path, stamped with the current time.
					setUserDatabase(SdkCore.getInstance().getUserDatabase());
					getUserDatabase().saveUser(successRunnable.username,
							successRunnable.password, successRunnable.userId,
							successRunnable.displayName, successRunnable.loginToken,
							successRunnable.userType, System.currentTimeMillis(), 1);
				}
			}
		}

	}

	/**
	 * Callback the button panel uses to report that a login choice was made; here it triggers
	 * startLogin rather than navigation.
	 */
	public static interface OnBackListener {

		public void onBack();

	}

	/**
	 * If either argument is empty, both are replaced by the session values before the task is
	 * built and connected.
	 */
	public void loginWithCredentials(String username, String password) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			username = SdkCore.getInstance().getLoginSession().getUsername();
			password = SdkCore.getInstance().getLoginSession().getPassword();
		}
		credentialsTask = new LoginTask(this, username, password);
		credentialsTask.connect();
	}

	public void openSwitchActivity(Activity activity, boolean isLoginPage) {
		startSwitchActivity(activity, isLoginPage);
	}

	public final void startSwitchActivity(Activity activity, boolean isLoginPage) {
		Logger.warnMessage("startSwitchActivity ===========>");

		// The extras tell the login activity which stage to open and whether it was reached from
		// the login page.
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		intent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
		intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", isLoginPage);

		activity.startActivity(intent);
	}

	public UserDatabase getUserDatabase() {
		return userDatabase;
	}

	public void setUserDatabase(UserDatabase userDatabase) {
		this.userDatabase = userDatabase;
	}

	public Dialog getLoadingDialog() {
		return loadingDialog;
	}

	public void setLoadingDialog(Dialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}

	public GuestLoginRequest getGuestLoginRequest() {
		return guestLoginRequest;
	}

}
