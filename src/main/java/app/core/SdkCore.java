package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.auth.Logger;
import app.auth.UserDatabase;
import app.login.api.EventManager;
import app.login.api.LoginSession;
import app.login.impl.EventManagerImpl;
import app.login.impl.LoginManager;
import app.login.impl.UserInfoCache;
import app.net.HttpConnector;
import app.net.NetworkClientFactory;
import app.user.handler.RegisterUserHandler;

import com.cyroza.engine.pingback.StatisticManager;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.SystemInfo;
import com.garnetix.engine.manager.impl.ExceptionManagerImpl;
import com.garnetix.engine.manager.impl.InviteManagerImpl;
import com.garnetix.engine.manager.impl.ShareManagerImpl;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatformManager;
import com.garnetix.engine.track.TrackManagerImpl;
import com.garnetix.entity.User;
import com.garnetix.entity.UserImpl;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.utils.GarnetixString;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's controller: built from the run config at init, it holds the SDK's parts and hands
 * them out, runs work on the UI and background threads, and saves login results.
 */
public class SdkCore {

	/** SDK version sent with every request; the run config's sdkversion replaces it. */
	public static String sdkVersion = "1.0";

	/** Requests go to the test hosts (test. and testb. of SdkConfig.testDomain). */
	public static boolean testMode;

	/** The run config's switchuser flag: the switch-account button is offered. */
	public static boolean switchUserEnabled;

	/** After a register, the bind-email hint is shown. */
	public static boolean bindHintEnabled;

	private static SdkCore instance;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService background = Executors.newCachedThreadPool();

	private GarnetixRunConfig config;
	private EventManagerImpl eventBus;
	private LoginManager loginManager;
	private UserInfoCache loginSession;
	private UserStore userStore;
	private ThirdPlatformManager thirdPlatformManager;
	private TrackManagerImpl trackManager;
	private StatisticManager statisticManager;
	private SystemInfo deviceInfo;
	private UserDatabase userDatabase;
	private SQLiteOpenHelper databaseHelper;
	private ExceptionManager exceptionManager;
	private InviteManager inviteManager;
	private ShareManager shareManager;
	private ActivityHelper activityHelper;
	private ProgressDialog loadingDialog;
	private JSONArray boundPlatforms;

	public static SdkCore getInstance() {
		return instance;
	}

	/**
	 * Builds the SDK from the run config: settings first, then the parts in the order they use
	 * each other. A second call replaces the earlier SDK.
	 */
	public static synchronized void init(GarnetixRunConfig config) {
		if (instance != null) {
			release();
		}
		SdkCore core = new SdkCore();
		core.config = config;
		instance = core;
		if (config.getSdk_version() != null) {
			sdkVersion = config.getSdk_version();
		}
		testMode = Boolean.parseBoolean(config.getExtraAttribute("testMode"));
		SdkConfig.testing = Boolean.parseBoolean(config.getExtraAttribute("testing"));
		SdkConfig.domain = config.getExtraAttribute("domain");
		SdkConfig.testDomain = config.getExtraAttribute("testDomain");
		SdkConfig.useBackupAddress = false;
		switchUserEnabled = config.isSwitchuser();
		bindHintEnabled = Boolean.parseBoolean(config.getExtraAttribute("bindHint"));
		try {
			core.fillStrings(config.getContext());

			core.activityHelper = new ActivityHelper(config.getContext());
			core.eventBus = new EventManagerImpl();
			core.eventBus.init(config);
			new RegisterUserHandler(core.eventBus);
			core.loginSession = new UserInfoCache(config.getContext());
			core.userStore = new UserStore();
			core.deviceInfo = new SystemInfo(config);
			core.databaseHelper = new UserTableHelper(config.getContext());
			core.userDatabase = new UserDatabase();
			core.thirdPlatformManager = new ThirdPlatformManager();
			core.thirdPlatformManager.init(config);
			core.trackManager = new TrackManagerImpl();
			core.trackManager.init(config);
			core.statisticManager = new StatisticManager();
			core.statisticManager.init(config);
			core.loginManager = new LoginManager();
			core.loginManager.init(config);
			core.exceptionManager = new ExceptionManagerImpl();
			core.inviteManager = new InviteManagerImpl();
			core.shareManager = new ShareManagerImpl();
		} catch (RuntimeException e) {
			// A part that cannot start leaves no half-built SDK behind.
			instance = null;
			throw e;
		}
		if (config.getContext().getApplicationContext() instanceof GarnetixApplication) {
			((GarnetixApplication) config.getContext().getApplicationContext()).setGarnetixControllerInstance(core);
		}
	}

	public static synchronized void release() {
		SdkCore core = instance;
		if (core == null) {
			return;
		}
		instance = null;
		core.loginManager.release();
		core.trackManager.release();
		core.statisticManager.release();
		core.thirdPlatformManager.release();
		core.eventBus.release();
		core.loginSession.release();
		core.activityHelper.release();
		core.databaseHelper.close();
		core.background.shutdown();
	}

	/** GarnetixString's texts come from the string resources of the same names. */
	private void fillStrings(Context context) {
		for (Field field : GarnetixString.class.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
				continue;
			}
			int id = context.getResources().getIdentifier(field.getName(), "string", context.getPackageName());
			if (id != 0) {
				try {
					field.set(null, context.getString(id));
				} catch (IllegalAccessException e) {
					Logger.logException(e);
				}
			}
		}
	}

	// ---- config ----

	public String getAppId() {
		return config.getAppId();
	}

	/** The app secret the request signature is made with. */
	public String getAppSecret() {
		return config.getAppKey();
	}

	public String getChannelId() {
		return config.getChannelId();
	}

	public String getConfigValue(String name) {
		return config.getExtraAttribute(name);
	}

	/** The run config's extra settings as JSON text. */
	public String getAppSettings() {
		return new JSONObject(config.getExtraAttributeMap()).toString();
	}

	/** The game's language, or the device's when the run config gives none. */
	public String getLanguage() {
		Locale locale = config.getLocale();
		return (locale != null ? locale : Locale.getDefault()).getLanguage();
	}

	public int getScreenOrientation() {
		return config.getScreenOrientation();
	}

	// ---- contexts ----

	/** The context the run config was built from: the game's activity. */
	public Context getContext() {
		return config.getContext();
	}

	/** The game's activity, for callers that need an Activity. */
	public Activity getActivity() {
		return (Activity) config.getContext();
	}

	public ActivityHelper getActivityHelper() {
		return activityHelper;
	}

	// ---- threads and UI ----

	public void runOnUiThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			uiHandler.post(task);
		}
	}

	public void runAsync(Runnable task) {
		background.execute(task);
	}

	public void postDelayed(Runnable task, long delayMillis) {
		uiHandler.postDelayed(task, delayMillis);
	}

	public void showLoading(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Activity activity = activityHelper.getCurrentActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (loadingDialog != null && loadingDialog.getContext() == activity) {
					loadingDialog.setMessage(text);
				} else {
					dismissDialog();
					loadingDialog = new ProgressDialog(activity);
					loadingDialog.setCancelable(false);
					loadingDialog.setMessage(text);
				}
				loadingDialog.show();
			}
		});
	}

	public void dismissLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissDialog();
			}
		});
	}

	private void dismissDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public int dpToPx(int dp) {
		return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
	}

	/** Ends the version-check step of the start: the game cannot go on past it. */
	public void finishUpdateCheck() {
		getActivity().finish();
	}

	/** Ends a public request: its loading dialog goes. */
	public void finishRequest() {
		dismissLoading();
	}

	/** The game's activity is in front again: no login screen is. */
	public void onResume() {
		loginManager.clearForegroundActivity();
	}

	/** Results reach the third platforms as ActivityResultEvent; the core keeps none. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void trackCompletedTutorial(Context context) {
		for (String name : thirdPlatformManager.getEnabledThirdPlatformNames()) {
			ThirdPlatform platform = thirdPlatformManager.getThirdPlatformByName(name);
			if (platform instanceof BaseThirdPlatform) {
				((BaseThirdPlatform) platform).trackCompletedTutorial(context);
			}
		}
	}

	public void trackLevelFinished(Context context, String levelId) {
		for (String name : thirdPlatformManager.getEnabledThirdPlatformNames()) {
			ThirdPlatform platform = thirdPlatformManager.getThirdPlatformByName(name);
			if (platform instanceof BaseThirdPlatform) {
				((BaseThirdPlatform) platform).trackLevelFinished(context, levelId);
			}
		}
	}

	// ---- parts ----

	public EventManager getEventBus() {
		return eventBus;
	}

	public LoginManager getLoginManager() {
		return loginManager;
	}

	/** The persisted login record, read at the next start to log in with the saved token. */
	public LoginSession getLoginSession() {
		return loginSession;
	}

	/** The signed-in user of this run. */
	public UserStore getUserStore() {
		return userStore;
	}

	public ThirdPlatformManager getThirdPlatformManager() {
		return thirdPlatformManager;
	}

	public TrackManager getTrackManager() {
		return trackManager;
	}

	/** The statistics pingbacks (sendActionInfo), queued and sent by its own thread. */
	public StatisticManager getStatisticManager() {
		return statisticManager;
	}

	public SystemInfo getDeviceInfo() {
		return deviceInfo;
	}

	/** A new connector for each request, as NetworkClientFactory makes them. */
	public HttpConnector getConnector() {
		return NetworkClientFactory.createClient();
	}

	public UserDatabase getUserDatabase() {
		return userDatabase;
	}

	/** The open account database; UserDatabase closes it after each use and it reopens here. */
	public SQLiteDatabase getDatabase() {
		return databaseHelper.getWritableDatabase();
	}

	public ExceptionManager getExceptionManager() {
		return exceptionManager;
	}

	public InviteManager getInviteManager() {
		return inviteManager;
	}

	public ShareManager getShareManager() {
		return shareManager;
	}

	/** The third platforms bound to the account, as the server's binding_arr gave them. */
	public JSONArray getBoundPlatforms() {
		return boundPlatforms;
	}

	public void saveBindings(JSONArray bindings) {
		boundPlatforms = bindings;
	}

	// ---- login results ----

	/** A login with an account or as a guest: (username, password, userId, displayName, loginToken, userType, extraData). */
	public void saveLoginInfo(String username, String password, String userId, String displayName, String loginToken,
			String userType, String extraData) {
		User user = setUser(userId, displayName, loginToken, null, null, userType, extraData);
		loginSession.setUsername(username);
		loginSession.setPassword(password);
		eventBus.post(new UserLoginEvent(0, user));
	}

	/** A login with a token or a third platform: (userId, displayName, loginToken, tpName, tpUid, userType, extraData). */
	public void completeLogin(String userId, String displayName, String loginToken, String tpName, String tpUid,
			String userType, String extraData) {
		User user = setUser(userId, displayName, loginToken, tpName, tpUid, userType, extraData);
		eventBus.post(new UserLoginEvent(0, user));
	}

	/** A guest bound to a third platform: as completeLogin, posting UserUpgradeEvent. */
	public void completeBind(String userId, String displayName, String loginToken, String tpName, String tpUid,
			String userType, String extraData) {
		User user = setUser(userId, displayName, loginToken, tpName, tpUid, userType, extraData);
		eventBus.post(new UserUpgradeEvent(0, user));
	}

	/** How the current login was made, e.g. GARNETIX_LOGIN or GUEST_LOGIN. */
	public void setLoginType(String loginType) {
		loginSession.setLoginType(loginType);
	}

	/** A silent (guest, none-login) attempt: its request shows no loading dialog. */
	public void setGuestMode(Boolean guestMode) {
		loginSession.setClickNoneLogin(guestMode);
	}

	/** The signed-in user's id and login token in the login record. */
	public void setSessionInfo(String userId, String loginToken) {
		User user = userStore.getCurrentUser();
		loginSession.saveLoginInfo(userId, user == null ? "" : user.getDisplayName(), loginToken);
	}

	public void updateEmail(String email) {
		loginSession.setEmail(email);
	}

	/** The account's credentials, kept for the next login. */
	public void saveAccount(String username, String password) {
		loginSession.setUsername(username);
		loginSession.setPassword(password);
	}

	public void saveAccount(String username, String password, String email) {
		saveAccount(username, password);
		loginSession.setEmail(email);
	}

	/** The login stage last shown. */
	public void setCurrentStage(String stage) {
		loginSession.setLastStage(stage);
	}

	private User setUser(String userId, String displayName, String loginToken, String tpName, String tpUid,
			String userType, String extraData) {
		User user = new UserImpl(userId, displayName, loginToken, tpName, tpUid, userType, extraData);
		userStore.setCurrentUser(user);
		loginSession.saveLoginInfo(userId, displayName, loginToken);
		loginSession.setUserType(userType);
		if (User.USERTYPE_GUEST.equals(userType)) {
			loginSession.setTouristCredentials(userId, loginToken);
		}
		loginSession.setLastLoginTime(String.valueOf(System.currentTimeMillis()));
		return user;
	}

	/** The account table UserDatabase reads and writes. */
	private static class UserTableHelper extends SQLiteOpenHelper {

		UserTableHelper(Context context) {
			super(context, "garnetix_user.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE sevenga_user_table_100 (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, "
					+ "password TEXT, issaved INTEGER, userid TEXT, displayname TEXT, logintoken TEXT, usertype TEXT, "
					+ "login_time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
