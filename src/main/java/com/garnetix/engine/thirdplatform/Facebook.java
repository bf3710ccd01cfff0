/*
 * Connects the SDK's platform layer to Facebook login, sharing, game requests, Graph user data and
 * app event logging. Each public request stores its argument and a pending-action code in state,
 * and starts read-permission authorization when no usable token is held; the login callback
 * registered in the constructor then resumes that action. Activity results reach the Facebook
 * callback manager through the ActivityResultEvent handler on the SDK event bus, and the login,
 * share and invite callbacks all depend on that. Outcomes go back as UserLoginEvent,
 * UserUpgradeEvent, ThiredPlatFormEvent or InviteEvent posts, or through the listener interfaces
 * for Graph data.
 */
package com.garnetix.engine.thirdplatform;

import app.core.SdkCore;

import app.auth.Logger;
import app.auth.ResourceUtil;
import app.net.ThirdPartyLoginRequest;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.utils.GarnetixString;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook extends BaseThirdPlatform {

	/**
	 * Kept until authorization finishes, so onSuccess can pass them to the Graph request for
	 * states 5 and 4.
	 */
	private FBUserFriendListListener friendListener;
	private FBUserInfoListener userinfoListener;
	/**
	 * Set by getAccessToken and cleared after one delivery, so each listener gets at most one
	 * token.
	 */
	private ThirdPlatformManager.TokenListener tokenListener;

	/**
	 * Holds the pending action resumed after authorization: 0 login/bind, 1 share, 2 invite with a
	 * token, 3 invite after authorization, 4 user info, 5 friend list. 100 matches none, so a
	 * login result before any request, or for getAccessToken, runs no follow-up.
	 */
	private int state = 100;
	/**
	 * Set only by a successful login result; the public request methods test it for null to decide
	 * whether to authorize first.
	 */
	private AccessToken accessToken;
	private CallbackManager callbackManager;
	private AccessTokenTracker accessTokenTracker;
	private InviteManager.InviteRequest inviteRequest;
	/**
	 * The share request saved so shareFB can run it after authorization completes with state 1.
	 */
	private ShareManager.ShareRequest request;
	private int failedCount = 0;
	/**
	 * Picks bind over login in the login callbacks and in requestFBLogin; requestLogin clears it
	 * and requestBind sets it.
	 */
	private boolean isBind = false;
	private boolean first_login = false;
	private ShareLinkContent content;
	private ShareDialog shareDialog;
	/**
	 * Holds ShareDialog.canShow for link content, computed once in initDialog and read by shareFB
	 * to choose the dialog path.
	 */
	private boolean canPresentShareDialogWithPhotos;
	private GameRequestDialog requestDialog;

	/**
	 * The bus handlers are registered first, then the app id comes from the "appId" param, and
	 * activateApp needs SdkCore to hold a current activity. The login callback and initDialog both
	 * use callbackManager, so it is created before them.
	 */
	public Facebook(Map<String, String> params) {
		super(params);
		SdkCore.getInstance().getEventBus()
				.register(new EventHandler() {

					@Handle(value = ActivityStartEvent.class)
					private void onActivityStart(
							ActivityStartEvent event) {
					}

					@Handle(value = PlatformReleaseEvent.class)
					private void onActivityDestroyEvent(
							PlatformReleaseEvent event) {

						Logger.error(
								"Facebok",
								"onActivityDestroyEvent ===============>>>>>"
										+ accessTokenTracker);
						// Stops the tracker only if one was set; a null tracker is skipped.
						if (null != accessTokenTracker) {
							accessTokenTracker.stopTracking();
						}
					}

					@Handle(value = ActivityResultEvent.class)
					private void onActivityResult(
							ActivityResultEvent event) {
						Logger.error(
								"",
								"event.getRequestCode(): "
										+ event.getRequestCode());
						Logger.error(
								"",
								"event.getResultCode(): "
										+ event.getResultCode());
						Logger.error("",
								"event.getData(): " + event.getData());
						// Forwards every activity result, so the LoginManager, ShareDialog and
						// GameRequestDialog callbacks registered on this manager can fire; without
						// it none of them would report.
						callbackManager.onActivityResult(
								event.getRequestCode(),
								event.getResultCode(), event.getData());
					}
				});
		FacebookSdk.setApplicationId(params.get("appId"));
		AppEventsLogger.activateApp(SdkCore.getInstance().getActivity()
				.getApplication());
		if (Logger.enabled) {
			FacebookSdk.setIsDebugEnabled(true);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}
		// One manager serves the login callback, the share dialog and each invite dialog.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onCancel() {

						// Login, bind, share and invite report cancellation; cancelling
						// authorization started for user info or the friend list calls no
						// listener.
						if (state == 1) {
							shareCallback.onCancel();
						} else if (state == 3) {
							SdkCore.getInstance().getEventBus().post(new InviteEvent(1, null));
						}
						if(state == 0) {
							Logger.error("Facebook onCancel", "Facebook   onCancel");
							if (isBind) {
								SdkCore.getInstance().getEventBus()
										.post(new UserUpgradeEvent(
												1, null));
							} else {
								SdkCore.getInstance().getEventBus()
										.post(new UserLoginEvent(
												1, null));
							}
							// Removes the loading shown by requestLogin or requestBind and closes
							// the login screen if it is still open.
							SdkCore.getInstance().dismissLoading();
							Activity login = SdkCore.getInstance().getActivityHelper().getLoginActivity();
							if (login != null) {
								login.finish();
							}
						}
					}

					@Override
					public void onError(FacebookException error) {
						// Errors are reported only for a pending login or bind, as code 2; other
						// pending actions get no report from this path.
						if (state == 0) {
							Logger.error("Facebook Error",
									"FacebookException  Message : "
											+ error.getMessage());
							Logger.error(
									"Facebook Error",
									"FacebookException  Localized : "
											+ error.getLocalizedMessage());
							if (isBind) {
								SdkCore.getInstance().getEventBus()
										.post(new UserUpgradeEvent(
												2, null));
							} else {
								SdkCore.getInstance().getEventBus()
										.post(new UserLoginEvent(
												2, null));
							}
							SdkCore.getInstance().dismissLoading();
						}
					}

					@Override
					public void onSuccess(final LoginResult loginResult) {

						// The token is stored and handed once to the tokenListener that
						// getAccessToken registered, before the pending action is chosen, so its
						// caller is served whatever state is set.
						accessToken = loginResult.getAccessToken();

						if (null != tokenListener) {
							tokenListener.getToken(
									accessToken.getToken(), "", "");
							tokenListener = null;
						}

						// State 2 never reaches here, because requestInvite sets it only when a
						// token is already held and then invites directly.
						if (state == 0) {
							requestFBLogin(accessToken.getToken(), isBind,
									first_login);
						} else if (state == 1) {
							shareFB(request);
						} else if (state == 3) {
							inviteFriend(inviteRequest);
						} else if (state == 4) {
							getUserInfoPriv(userinfoListener);
						} else if (state == 5) {
							getFbFrienListPriv(friendListener);
						}
					}
				});
		initDialog();
	}

	/**
	 * Uses the stored accessToken and runs asynchronously; the listener receives the friend array
	 * and the raw response together, so it must check the response for errors itself.
	 */
	private void getFbFrienListPriv(final FBUserFriendListListener listener) {
		GraphRequest requst = GraphRequest.newMyFriendsRequest(accessToken,
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray objects,
							GraphResponse response) {
						listener.onCompleted(objects, response);
					}
				});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,birthday,first_name,gender,"
				+ "last_name,link,location,locale,name,timezone,updated_time,verified,picture");

		requst.setParameters(parameters);
		requst.executeAsync();// 执行请求
	}

	/**
	 * Same field list as the friend request, but asks for the current user's own profile as a
	 * single JSON object.
	 */
	private void getUserInfoPriv(final FBUserInfoListener userinfoListener) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						userinfoListener.onCompleted(object, response);
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,birthday,first_name,gender,"
				+ "last_name,link,location,locale,name,timezone,updated_time,verified,picture");

		request.setParameters(parameters);
		request.executeAsync();// 执行请求
	}

	/**
	 * Receives the Graph result for requestFBUserInfo, either at once or after authorization.
	 */
	public interface FBUserInfoListener {
		public void onCompleted(JSONObject object, GraphResponse response);
	}

	/**
	 * Receives the Graph result for requestFBUserFriendlist, either at once or after
	 * authorization.
	 */
	public interface FBUserFriendListListener {
		public void onCompleted(JSONArray objects, GraphResponse response);
	}

	/**
	 * Reads the SDK's current token rather than the accessToken field, so it reflects the live
	 * session.
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");
	}

	/**
	 * Prefers the current activity and falls back to casting the SDK context to Activity.
	 * Registering on the shared callbackManager lets share results arrive through the
	 * ActivityResultEvent handler.
	 */
	private void initDialog() {
		Activity ctx = SdkCore.getInstance().getActivityHelper().getCurrentActivity();
		if (ctx == null) {
			ctx = (Activity) SdkCore.getInstance().getContext();
		}
		shareDialog = new ShareDialog(ctx);
		shareDialog.registerCallback(callbackManager, shareCallback);
		canPresentShareDialogWithPhotos = ShareDialog
				.canShow(ShareLinkContent.class);
	}

	/**
	 * Field initializers run before the constructor body, so this is set when initDialog registers
	 * it. Events carry code 0 for success, 1 for error and 4 for cancel, and every outcome
	 * dismisses loading.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

		@Override
		public void onCancel() {

			SdkCore.getInstance().getEventBus()
					.post(new ThiredPlatFormEvent(4,
							null));
			SdkCore.getInstance().dismissLoading();
		}

		@Override
		public void onError(FacebookException error) {

			Logger.error("FacebookShare", "FacebookShare error : " + error);
			SdkCore.getInstance().getEventBus()
					.post(new ThiredPlatFormEvent(1,
							null));
			SdkCore.getInstance().dismissLoading();
		}

		@Override
		public void onSuccess(Sharer.Result result) {

			SdkCore.getInstance().getEventBus()
					.post(new ThiredPlatFormEvent(0,
							null));
			SdkCore.getInstance().dismissLoading();
		}
	};

	/**
	 * Builds a fresh dialog with its own callback on the shared manager each time. Events carry 0
	 * for success, 1 for cancel and 2 for error. The request's message and caption become the game
	 * request's message and title.
	 */
	private void inviteFriend(InviteManager.InviteRequest invitdRequest) {
		requestDialog = new GameRequestDialog(
				(Activity) SdkCore.getInstance().getContext());
		requestDialog.registerCallback(callbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {

					@Override
					public void onCancel() {
						SdkCore.getInstance().getEventBus()
								.post(new InviteEvent(1, null));
					}

					@Override
					public void onError(FacebookException error) {
						SdkCore.getInstance().getEventBus()
								.post(new InviteEvent(2, null));
					}

					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						SdkCore.getInstance().getEventBus()
								.post(new InviteEvent(0, null));
					}
				});

		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(invitdRequest.getMessage())
				.setTitle(invitdRequest.getCaption()).build();

		requestDialog.show(content);
	}

	@Override
	public void requestInvite(InviteManager.InviteRequest request) {
		// State 2 means invite now; without a token it becomes 3, and the login callback calls
		// inviteFriend after authorization succeeds.
		this.inviteRequest = request;
		state = 2;
		if (accessToken == null) {
			state = 3;
			openFacebookAuthorize();
		}
		if (state == 2) {
			inviteFriend(inviteRequest);
		}
	}

	public Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Prefers the login activity, then the SDK context cast to Activity. It requests only
	 * public_profile and email, so publish_actions is never granted by this path.
	 */
	private void openFacebookAuthorize() {
		Activity activity = SdkCore.getInstance().getActivityHelper()
				.getLoginActivity();
		if (activity == null) {
			activity = (Activity) SdkCore.getInstance().getContext();
		}
		LoginManager.getInstance().logInWithReadPermissions(activity,
				Arrays.asList("public_profile", "email"));
	}

	/**
	 * Logging out first makes authorization start without an existing session. The result arrives
	 * through the constructor's login callback with state 0, and that callback dismisses the
	 * loading shown here.
	 */
	@Override
	public void requestLogin(LoginCallback listener) {
		isBind = false;
		state = 0;
		requestLogout();
		openFacebookAuthorize();
		SdkCore.getInstance().showLoading(GarnetixString.network_loading_login);
	}

	/**
	 * Same flow as requestLogin, but isBind makes the server request bind the account and makes
	 * failures post UserUpgradeEvent.
	 */
	@Override
	public void requestBind() {
		isBind = true;
		state = 0;
		requestLogout();
		openFacebookAuthorize();
		SdkCore.getInstance().showLoading(GarnetixString.network_loading_login);
	}

	/**
	 * Looks up the drawable by name at run time, so the resource must be packaged under that name.
	 */
	@Override
	public int getIconResource() {
		return ResourceUtil.getDrawableId(SdkCore.getInstance().getContext(),
				"garnetix_fb_icon");
	}

	@Override
	public int getResourceLoginText() {
		return ResourceUtil.getStringId(
				SdkCore.getInstance().getContext(), "garnetix_facebooklogin_text");
	}

	/**
	 * Sends the Facebook token to the server as a third-party login or bind; the outcome arrives
	 * in the overridden callbacks after connect.
	 */
	private void requestFBLogin(final String token, final Boolean isBind, final Boolean first_login) {
		ThirdPartyLoginRequest loginRequest = new ThirdPartyLoginRequest("facebook",
				token, null, isBind) {
			@Override
			public void onLoginSuccess(final String uid,
					String displayName, String loginToken, String bindingTpName,
					String bindingTpUid, String extraData) {

				// Resets the retry counter so the next login starts with a full set of retries.
				failedCount = 0;
				if (!isBind) {
					SdkCore.getInstance().completeLogin(uid, displayName, loginToken, bindingTpName, bindingTpUid, "facebook", extraData);
				} else {
					SdkCore.getInstance().completeBind(uid, displayName, loginToken, bindingTpName, bindingTpUid, "Facebook", extraData);
				}
				SdkCore.getInstance().dismissLoading();
				Activity login = SdkCore.getInstance().getActivityHelper().getLoginActivity();

				if (login != null) {
					login.finish();
				} else {
					Logger.warn("Facebook", "Cannot get LoginActivity From Reference.");
				}

			}

			@Override
			public void onLoginFailed(final int result, String error) {
				Logger.info("Facebook TPLogin Failed.");
				final Activity current = SdkCore.getInstance().getActivityHelper().getCurrentActivity();
				Activity activity = current == null ? (Activity) SdkCore.getInstance().getContext() : current;
				SdkCore.getInstance().dismissLoading();

				// Retries only for result -28001, at most 3 times. Example: failures 1 to 3 each
				// retry; the fourth finds failedCount at 3 and the dialog shows. failedCount is
				// reset once a login ends, so each login has its own retries.
				if (failedCount < 3 && result == -28001) {
					requestFBLogin(token, isBind, first_login);
					failedCount++;
					return; // the retry reports the outcome
				}
				if (failedCount == 3 && result == -28001) {
					SdkCore.getInstance().getActivityHelper().showLoginFailedDialog(activity);
				}
				// Reset on every final failure, so a later login gets its own three retries.
				failedCount = 0;
				if (isBind) {
					SdkCore.getInstance().getEventBus()
							.post(new UserUpgradeEvent(2, null));
				} else {
					SdkCore.getInstance().getEventBus()
							.post(new UserLoginEvent(2, null));
				}
				// Shows the server's error text to the user.
				SdkCore.getInstance().showToast(error);

				Activity login = SdkCore.getInstance().getActivityHelper().getLoginActivity();

				if (login != null) {
					login.finish();
				}
				SdkCore.getInstance().dismissLoading();

			}
		};
		loginRequest.connect();
	}

	@Override
	public void requestLogout() {
		// Ends the Facebook SDK session; requestLogin and requestBind call it before authorizing.
		LoginManager.getInstance().logOut();
	}

	@Override
	public String getName() {

		// Returns "Facebook", the simple class name, so renaming the class changes this value.
		return getClass().getSimpleName();
	}

	public void requestFBUserInfo(FBUserInfoListener userinfoListener) {

		this.userinfoListener = userinfoListener;
		// Authorizes when no token is held, the SDK has none, or the SDK's token has expired;
		// otherwise it queries right away.
		if (accessToken == null || AccessToken.getCurrentAccessToken() == null
				|| AccessToken.getCurrentAccessToken().isExpired()) {
			state = 4;
			openFacebookAuthorize();
		} else {
			getUserInfoPriv(userinfoListener);
		}
	}

	public void requestFBUserFriendlist(FBUserFriendListListener friendListener) {

		this.friendListener = friendListener;
		// Authorizes when no token is held or the SDK has none; otherwise it requests the friend
		// list right away.
		if (accessToken == null || AccessToken.getCurrentAccessToken() == null) {
			state = 5;
			openFacebookAuthorize();
		} else {
			getFbFrienListPriv(friendListener);
		}
	}

	@Override
	public void requestShare(ShareManager.ShareRequest request) {

		// State 0 here marks "share now"; it becomes 1 only when authorization is needed, and the
		// login callback then calls shareFB with the saved request.
		state = 0;
		this.request = request;
		if (accessToken == null || AccessToken.getCurrentAccessToken() == null) {
			state = 1;
			openFacebookAuthorize();
		}
		if (state == 0) {
			shareFB(request);
		}
	}

	private void shareFB(ShareManager.ShareRequest request) {

		// The request's target link is the only content shared.
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(request.getTargetLink())).build();

		Profile profile = Profile.getCurrentProfile();
		Logger.error("", "canPresentShareDialogWithPhotos : "
				+ canPresentShareDialogWithPhotos);
		Logger.error("", "profile : " + profile);
		Logger.error("",
				"hasPublishPermission : "
						+ accessToken.getPermissions().contains(
								"publish_actions"));
		// Tries the share dialog first, then a direct ShareApi post when a profile exists and
		// publish_actions is granted; otherwise it only logs, and no share event is posted.
		if (canPresentShareDialogWithPhotos) {
			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
		} else if (profile != null && hasPublishPermission()) {
			// 如果profile信息是开启的并且有publish_actions权限.
			ShareApi.share(content, shareCallback);
		} else {
			Logger.error("", "Facebook share error");
		}

	}

	@Override
	public void getAccessToken(ThirdPlatformManager.TokenListener tokenListener) {

		this.tokenListener = tokenListener;
		// Reuses the held token only if the SDK still has a current, unexpired one; otherwise
		// authorization runs and onSuccess delivers the token with no follow-up (state 100).
		if (accessToken != null && AccessToken.getCurrentAccessToken() != null
				&& AccessToken.getCurrentAccessToken().isExpired() != true) {
			tokenListener.getToken(accessToken.getToken(), "", "");
			this.tokenListener = null;
		} else {
			state = 100;
			openFacebookAuthorize();
		}
	}

	@Override
	public void trackCompletedTutorial(Context ctx) {
		// Logs the standard tutorial completion app event with fb_success set to 1.
		AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
		Bundle params = new Bundle();
		params.putInt("fb_success", 1);
		logger.logEvent("fb_mobile_tutorial_completion", params);
	}

	@Override
	public void trackLevelFinished(Context ctx, String level) {
		// Logs the standard level achieved app event with the level string as fb_level.
		AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
		Bundle params = new Bundle();
		params.putString("fb_level", level);
		logger.logEvent("fb_mobile_level_achieved", params);
	}

	@Override
	public boolean isSupportGoogle() {

		// Overrides the base Play services check, so this platform always reports no Google
		// support.
		return false;
	}

}
