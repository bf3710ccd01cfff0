/*
 * Builds the SDK's manager objects for a game and exposes them. init resolves the
 * GarnetixApplication from a Context, loads the run configuration, registers it with SdkCore and
 * starts the install-referrer service. It then either constructs this class directly or
 * reflectively loads a named proxy subclass, and stores the result on the application. On the
 * built-in path, checkVersion reports completion through the callback, either at once or after an
 * update check that may show a dialog. Lifecycle and tracking calls are forwarded to SdkCore and
 * its event bus, so they need SdkCore.init to have run.
 */
package com.garnetix.engine;

import app.core.SdkCore;
import app.auth.Logger;
import app.auth.ResourceUtil;
import app.net.CheckVersionRequest;
import app.net.PingbackRequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.garnetix.engine.manager.impl.AdditionalManagerImpl;
import com.garnetix.engine.manager.impl.GarnetixPaymentManagerImpl;
import com.garnetix.engine.manager.impl.ToolBarManagerImpl;
import com.garnetix.engine.manager.impl.UserManagerImpl;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.ToolBarManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.UserManager;
import com.garnetix.service.DownloadService;
import com.garnetix.service.InstallReferrerService;
import com.garnetix.utils.NotProguard;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * Facade over the SDK managers. One instance is stored on GarnetixApplication, and the static getters
 * reach it through garnetixApplication.
 */
public class GarnetixPlatform implements NotProguard {

	/**
	 * This class sends only SUCCESS (from checkVersion) and INIT_FAILED (when a proxy cannot be
	 * loaded).
	 */
	public static interface PlatformInitCompleteCallback extends NotProguard {
		public static final int SUCCESS = 0;
		public static final int NETWORK_FAILED = -1;
		public static final int INIT_FAILED = -2;
		public static final int WRONG_CONFIG = -3;
		public void onPlatformInitComplete(int init_state);
	}

	public UserManager userManager;
	public PlatformInitCompleteCallback callback; // 平台初始化完毕的回调结构
	public PaymentManager paymentManager;
	public ToolBarManager toolbarManager;
	public AdditionalManager additionalManager;

	/**
	 * Shared by every static method: getApplication sets it, and init, getInstance and
	 * onActivityResume read it. It stays null until getApplication receives a usable Context.
	 */
	private static GarnetixApplication garnetixApplication;

	/**
	 * The config argument is not read here. The managers take their values from SdkCore, so
	 * SdkCore.init must run before this constructor.
	 */
	public GarnetixPlatform(GarnetixRunConfig config, PlatformInitCompleteCallback callback) {
		this.callback = callback;
		createManager();
	}

	/**
	 * 快速获取Application（在Application外面的非Activity情况如果调用了该函数后下次调用getInstance方法就不需要
	 * 再传值了）
	 */
	public static void getApplication(Context context) {
		// A null context leaves garnetixApplication unchanged. For an Activity, its Application is
		// cast to GarnetixApplication and the activity is recorded for exit(). If the cast fails, the
		// static instance is used instead.
		if (context != null) {
			try {
				if (context instanceof Activity) {
					Application application = ((Activity) context).getApplication();
					if (application != null) {
						garnetixApplication = ((GarnetixApplication) application).getInstance();
						garnetixApplication.addActivity((Activity) context);
					} else {
						// An Activity with no Application yet falls back to the application
						// context, which must itself be a GarnetixApplication or the cast throws.
						garnetixApplication = (GarnetixApplication) context.getApplicationContext();
					}
				} else {
					garnetixApplication = (GarnetixApplication) context.getApplicationContext();
				}
			} catch (Exception e) {
				Log.e("Tag", "context Exception: context converse activity error!");
				// A failed cast also lands here, and GetApplication is null unless
				// GarnetixApplication.onCreate has run.
				garnetixApplication = GarnetixApplication.GetApplication();
			}
		}
	}

	@Deprecated
	public static GarnetixPlatform getInstance() {
		// Unlike getInstance(Context), this never triggers init; it throws until init has stored a
		// platform.
		if (garnetixApplication == null || garnetixApplication.getGarnetixPlatformInstance() == null) {
			throw new RuntimeException("GarnetixPlatform has not init.");
		}
		return garnetixApplication.getGarnetixPlatformInstance();
	}

	public static GarnetixPlatform getInstance(Context context) {
		if (context != null) {
			if (garnetixApplication == null) {
				// The application is looked up only on first use, so later calls keep it even when
				// given a different Context.
				getApplication(context);
			}
			if (garnetixApplication != null) {
				if (garnetixApplication.getGarnetixPlatformInstance() == null) {
					// Lazy init uses an empty callback, so this caller gets no completion signal.
					// On the proxy path a load failure leaves the platform null.
					GarnetixPlatform.init(context, new PlatformInitCompleteCallback() {
						@Override
						public void onPlatformInitComplete(int init_state) {}
					});
				}
			}
		}
		if (garnetixApplication != null) {
			return garnetixApplication.getGarnetixPlatformInstance();
		}
		// Reached when the context was null and no application had been found earlier, or when
		// getApplication could not resolve one.
		return null;
	}

	/**
	 * 使用MovgaSDK.xml默认配置初始化
	 * 
	 * @param context
	 *            上下文
	 * @param callback
	 *            初始化完毕回调函数
	 */
	public static void init(Context context, PlatformInitCompleteCallback callback) {
		// This must run first, because the private init dereferences garnetixApplication.
		getApplication(context);
		// initFromXML reads the GarnetixSDK.xml asset and throws RuntimeException if it cannot be
		// parsed.
		GarnetixPlatform.init(GarnetixRunConfig.initFromXML(context), callback);
	}

	/**
	 * 使用游戏自定义配置
	 * 
	 * @param config
	 *            自定义configuration
	 * @param callback
	 *            初始化完毕回调函数
	 */
	private static void init(GarnetixRunConfig config, PlatformInitCompleteCallback callback) {
		// The config is registered before the platform is constructed, so createManager can read
		// billingModule through SdkCore.
		SdkCore.init(config);
		// The service starts before either branch, so it runs even when a proxy fails to load.
		config.getContext().startService(new Intent(config.getContext(), InstallReferrerService.class));
		String extraSDK = config.getExtraAttribute("extraSDK");
		// A missing, blank or "Garnetix" extraSDK selects the built-in platform. Any other value
		// names a proxy class, e.g. "Foo" gives com.garnetix.engine.sdkproxy.FooPlatformProxy, which
		// needs a public (GarnetixRunConfig, PlatformInitCompleteCallback) constructor.
		if (extraSDK == null || extraSDK.trim().equals("") || extraSDK.equalsIgnoreCase("Garnetix")) {
			GarnetixPlatform garnetixPlatform = new GarnetixPlatform(config, callback);
			// Stored before checkVersion starts its thread, so getInstance already returns this
			// platform by the time the callback fires.
			garnetixApplication.setGarnetixPlatformInstance(garnetixPlatform);
			garnetixPlatform.checkVersion(config.enableCheckVersion());
			// The pingback is sent only on the built-in path.
			new PingbackRequest(config.getContext(), null, 0).sendPingback();
		} else {
			try {
				Class<?> proxy = Class.forName("com.garnetix.engine.sdkproxy." + extraSDK + "PlatformProxy");
				Constructor<?> constructor = proxy.getConstructor(GarnetixRunConfig.class, PlatformInitCompleteCallback.class);
				// A proxy must be a GarnetixPlatform subclass; otherwise the cast throws, and the
				// catch below reports INIT_FAILED.
				garnetixApplication.setGarnetixPlatformInstance((GarnetixPlatform) constructor.newInstance(config, callback));
			} catch (Exception e) {
				Logger.warn("GarnetixPlatform", "Init SDK Failed : " + extraSDK);
				Logger.logException(e);
				// There is no null check here, so callback must be non-null on the proxy path.
				callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
			}
		}
	}

	/**
	 * 释放SDK
	 */
	public static void release() {
		SdkCore.release();
	}
	
	public void checkVersion(final boolean check_flag) {
		if (check_flag) {
			// Resources are taken from the SdkCore activity at call time, while the string ids are
			// looked up against whichever activity is current when each dialog is built.
			final Resources resources = SdkCore.getInstance().getActivity().getResources();
			// The request runs on a new thread, and each outcome that shows a dialog hands that
			// work to the UI thread with runOnUiThread.
			new Thread() {
				public void run() {
					new CheckVersionRequest() {
						// When an update is offered, the init callback is not called. Either
						// dialog button calls finishUpdateCheck instead.
						public void onUpdateAvailable(final JSONObject jsonObject) {
							Logger.warn("onNewVersion : " + jsonObject);
							SdkCore.getInstance().runOnUiThread(new Runnable() {
								public void run() {
									int check_update = ResourceUtil.getStringId(SdkCore.getInstance().getActivity(), "garnetix_checkverison_check_update");
									int check_tittle = ResourceUtil.getStringId(SdkCore.getInstance().getActivity(), "garnetix_checkverison_check_tittle");
									int check_message = ResourceUtil.getStringId(SdkCore.getInstance().getActivity(), "garnetix_checkverison_check_message");
									int check_cancle = ResourceUtil.getStringId(SdkCore.getInstance().getActivity(), "garnetix_checkverison_check_cancle");
									new AlertDialog.Builder(SdkCore.getInstance().getActivity()).setTitle(resources.getString(check_tittle)).setMessage(
											resources.getString(check_message)).setPositiveButton(resources.getString(check_update),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													Context context = SdkCore.getInstance().getActivity();
													Intent intent = new Intent(context, DownloadService.class);
													// Every field is read with optString, so a key
													// missing from the response does not throw.
													intent.putExtra("download_url", jsonObject.optString("download_url"));
													intent.putExtra("size", jsonObject.optString("size"));
													intent.putExtra("version_name", jsonObject.optString("version_name"));
													intent.putExtra("version_code", jsonObject.optString("version_code"));
													intent.putExtra("description", jsonObject.optString("description"));
													context.startService(intent);
													SdkCore.getInstance().finishUpdateCheck();
												}
											}).setNegativeButton(resources.getString(check_cancle), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											SdkCore.getInstance().finishUpdateCheck();
										}
									}).create().show();
								}
							});
						}

						// Only this outcome of the check reports SUCCESS to the init callback.
						public void onNoUpdate() {
							Logger.info("onLastestVersion");
							if (callback != null) {
								callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
							}
						}

						// A failed request does not report to the init callback either; the
						// dialog's single button calls finishUpdateCheck.
						public void onRequestFailed(int errorCode, String errorMessage) {
							Logger.info("onCheckVersionFailed : " + errorCode);
							SdkCore.getInstance().runOnUiThread(new Runnable() {
								public void run() {
									int check_ok = ResourceUtil.getStringId(SdkCore.getInstance().getActivity(), "garnetix_checkverison_check_ok");
									int check_tittle = ResourceUtil.getStringId(SdkCore.getInstance().getActivity(), "garnetix_checkverison_check_tittle");
									int check_faile = ResourceUtil.getStringId(SdkCore.getInstance().getActivity(), "garnetix_checkverison_faile_mesage");
									new AlertDialog.Builder(SdkCore.getInstance().getActivity()).setTitle(resources.getString(check_tittle)).setMessage(
											resources.getString(check_faile)).setPositiveButton(resources.getString(check_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													SdkCore.getInstance().finishUpdateCheck();
												}
											}).create().show();
								}
							});
						}
					}.connect();
				}
			}.start();
		} else {
			// With checking off, SUCCESS is still delivered on a new thread rather than inside the
			// caller of init.
			new Thread() {
				public void run() {
					if (callback != null) {
						callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
					}
				}
			}.start();
		}
	}

	/**
	 * Called from the constructor. Billing and toolbar setup depend on SdkCore already holding the
	 * config.
	 */
	public void createManager() {
		this.userManager = new UserManagerImpl();
		this.additionalManager = new AdditionalManagerImpl();
		// Without an SdkCore instance only the user and additional managers exist, and
		// getPaymentManager and getToolbarManager then return null.
		if (SdkCore.getInstance() != null) {
			String billingModule = SdkCore.getInstance().getConfigValue("billingModule");
			// An empty or "garnetix" billingModule uses the built-in manager. Otherwise, e.g.
			// "Google" loads com.garnetix.engine.billing.GooglePaymentManagerImpl through its no-arg
			// constructor. A failure throws and aborts construction.
			if (TextUtils.isEmpty(billingModule) || billingModule.equalsIgnoreCase("garnetix")) {
				paymentManager = new GarnetixPaymentManagerImpl();
			} else {
				try {
					Class<?> pmClass = Class.forName("com.garnetix.engine.billing." + billingModule + "PaymentManagerImpl");
					paymentManager = (PaymentManager) pmClass.newInstance();
				} catch (Exception e) {
					Logger.logException(e);
					throw new RuntimeException("Cannot init BillingModule : " + billingModule);
				}
			}
			// The toolbar is bound to whichever SdkCore activity is current when the platform is
			// constructed.
			this.toolbarManager = new ToolBarManagerImpl(SdkCore.getInstance().getActivity());
		}
	}

	public AdditionalManager getAdditionalManager() {
		return additionalManager;
	}

	// 异常管理
	public ExceptionManager getExceptionManager() {
		// This getter and the invite, share and track getters ask SdkCore on each call, while
		// payment, toolbar, user and additional managers are fields of this object.
		return SdkCore.getInstance().getExceptionManager();
	}

	public InviteManager getInviteManager() {
		return SdkCore.getInstance().getInviteManager();
	}

	/**
	 * 支付管理
	 */
	public PaymentManager getPaymentManager() {
		return paymentManager;
	}

	/**
	 * 分享管理
	 */
	public ShareManager getShareManager() {
		return SdkCore.getInstance().getShareManager();
	}

	/** * 工具条管理 */
	public ToolBarManager getToolbarManager() {
		return toolbarManager;
	}

	// 渠道监测管理
	public TrackManager getTrackManager() {
		return SdkCore.getInstance().getTrackManager();
	}

	/**
	 * 用户管理
	 */
	public UserManager getUserManager() {
		return userManager;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The event is posted to subscribers before SdkCore handles the result itself.
		SdkCore.getInstance().getEventBus().post(new ActivityResultEvent(requestCode, resultCode, data));
		SdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onActivityResume() {
		// This goes through the controller set on the application, not SdkCore.getInstance(), and
		// fails if that controller was never set.
		garnetixApplication.getGarnetixControllerInstance().onResume();
	}

	public void onActivityStart() {
		SdkCore.getInstance().getEventBus().post(new ActivityStartEvent());
	}

	public void onActivityStop() {
		SdkCore.getInstance().getEventBus().post(new ActivityStopEvent());
	}

	public void registerEventHandler(EventHandler handler) {
		// This is the same event bus that carries the ActivityResult, ActivityStart and
		// ActivityStop events posted by this class.
		SdkCore.getInstance().getEventBus().register(handler);
	}

	public void trackCompletedTutorial(Context context) {
		SdkCore.getInstance().trackCompletedTutorial(context);
	}

	public void trackLevelFinished(Context context, String levelId) {
		SdkCore.getInstance().trackLevelFinished(context, levelId);
	}

	public void unRegisterEventHandler(EventHandler handler) {
		SdkCore.getInstance().getEventBus().unregister(handler);
	}

}
