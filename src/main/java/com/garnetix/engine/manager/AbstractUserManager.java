/*
 * Base implementation of the user-center flows shared by concrete user managers. Each public
 * request method optionally registers the caller's handler on the SdkCore event bus, then either
 * delegates to an abstract do* hook or sends a network request whose callbacks post result events.
 * Callers learn results only through those posted events, whose first argument is a status code,
 * such as 0 for success. Auto-login reads the stored session, shows a loading dialog and connects
 * after a short delay, falling back to doLogin when there is no session or the token login fails.
 * requestSwitchUser stores the activity and login-stage flag that getActivityContext and the
 * auto-login switch button later read.
 */
package com.garnetix.engine.manager;

import app.auth.ImmersiveUi;
import app.auth.Logger;
import app.auth.ResourceUtil;
import app.auth.UserDatabase;
import app.auth.Validator;
import app.core.SdkCore;
import app.net.BindGameUserRequest;
import app.net.FriendListRequest;
import app.net.PreLoginRequest;
import app.net.LoginWithTokenRequest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatformManager;
import com.garnetix.entity.User;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.PreLoginEvent;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.PreLoginHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.manager.UserManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sdk处理部分与用户中心相关有业务
 */
public abstract class AbstractUserManager implements UserManager {
    /**
     * Set by requestSwitchUser; getActivityContext falls back to the core context when it is unset
     * or has been cleared.
     */
    public SoftReference<Activity> activityRef;
    /**
     * 自动登录标识
     */
    public boolean autoLogin = true;

    /**
     * 数据库助手对象
     */

    private UserDatabase dbHelper;

    /**
     * 是否在登录界面切换用户
     */
    private boolean isLoginStage;

    /**
     * 自动登录业务处理
     */
    private void autoLogin() {
        // Auto-login needs both a stored user id and token; if either is blank it goes straight to
        // doLogin. The request's own progress dialog is turned off because the full-screen loading
        // layout takes its place.
        String accessId = SdkCore.getInstance().getLoginSession().getUserId();
        String token = SdkCore.getInstance().getLoginSession().getLoginToken();
        if (Validator.isNotBlank(accessId) && Validator.isNotBlank(token)) {
            final Context context = SdkCore.getInstance().getContext();
            int transparentDialog = ResourceUtil.getStyleId(context, "garnetix_fullscreen_transparent_dialog");
            final Dialog dialog = new Dialog(SdkCore.getInstance().getActivityHelper().getCurrentActivity(), transparentDialog);
            ImmersiveUi.enableImmersiveMode(dialog);
            final LoginWithTokenRequest request = tokenRequest(accessId, token, dialog);
            request.enableProgressDialog(false);
            dialog.setContentView(ResourceUtil.getLayoutId(context, "garnetix_login_loading"));
            // The loading dialog is shown only when switching users is enabled; its switch button
            // then interrupts the pending request, dismisses the dialog and starts a switch using
            // the login-stage flag from the last requestSwitchUser call, false if none.
            if (SdkCore.switchUserEnabled) {
                dialog.findViewById(ResourceUtil.getViewId(context, "garnetix_loginloading_switch_btn")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request.interrupt();//中断登录
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        } //隐藏加载框
                        doSwitchUser(isLoginStage);//切换用户
                    }
                });
                dialog.show();
            } else {
                Log.e("","不显示切换用户");
                dialog.findViewById(ResourceUtil.getViewId(context, "garnetix_loginloading_switch_btn")).setVisibility(View.GONE);
            }
            // Not cancelable, so only the switch button or the request's onConnectStop closes it.
            dialog.setCancelable(false);
            // Connects from a worker thread after a one-second pause; a tap on the switch button
            // during that pause interrupts the request, so connect is skipped.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignore) {
                    }
                    if (!request.isInterrupted()) {
                        request.connect();//连接服务器
                    }
                }
            }.start();
        } else {
            doLogin();
        }
    }

    /**
     * 获取好友列表
     *
     * @param platformName
     * @param limit
     * @param offset
     */
    private void thiredPlatFriendRequest(final String platformName, final int limit, final int offset, final String accessToken, final String tpUid, final String tpName) {
        // Code 0 carries the friend list data, code 1 the failure message.
        FriendListRequest fRequest = new FriendListRequest(platformName, accessToken, offset, limit, tpUid, tpName) {
            @Override
            public void onSuccess(String data) {
                SdkCore.getInstance().getEventBus().post(new ThiredPlatFormEvent(0, data));
            }

            @Override
            public void onFailure(int code, String message) {
                SdkCore.getInstance().getEventBus().post(new ThiredPlatFormEvent(1, message));
            }
        };
        fRequest.connect();
    }

    private LoginWithTokenRequest tokenRequest(String userId, String token, final Dialog dialog) {
        return new LoginWithTokenRequest(userId, token) {
            @Override
            public void onLoginSuccess(final String userId, String displayName, String loginToken, final String tpName, String tpUid, String userType, String extraData) {
                // Marks the session as logged in first, then stores the login info with the
                // current time on another thread; the database helper is cached in dbHelper as a
                // side effect.
                SdkCore.getInstance().completeLogin(userId, displayName, loginToken, tpName, tpUid, userType, extraData);
                SdkCore.getInstance().runAsync(new Runnable() {
                    @Override
                    public void run() {
                        long timestamp = System.currentTimeMillis();
                        dbHelper = SdkCore.getInstance().getUserDatabase();
                        dbHelper.updateLoginInfo(userId, displayName, loginToken, userType, timestamp);
                    }
                });
            }

            @Override
            public void onConnectStop() {
                // Dismisses the loading dialog once the connection stops, whatever the outcome.
                super.onConnectStop();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoginFailed(int code, String message) {
                // A failed token login falls back to the normal login flow instead of posting a
                // failure event.
                doLogin();
            }
        };
    }

    /**
     * Routes by the current user: an already bound email posts code 0, guests see the guest login,
     * garnetix users start binding, and facebook or googlegame users start binding only if a
     * garnetix platform is bound, otherwise the guest login. Nothing is posted when there is no
     * user, another user type or no bound-platform list.
     */
    @Override
    public void bindEmail(Activity activity, BindEmailHandler handler) {
        if (handler != null) SdkCore.getInstance().getEventBus().register(handler);
        User u = SdkCore.getInstance().getUserStore().getCurrentUser();
        if (u != null) {
            boolean email_binding = false;
            try {
                // If extraData is not valid JSON or lacks the flag, email_binding stays false.
                JSONObject json = new JSONObject(u.getExtraData());
                email_binding = json.getBoolean("email_binding");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (email_binding) {
                SdkCore.getInstance().getEventBus().post(new BindEmailEvent(0, ""));
            } else if (u.getUserType().equals("garnetix_guest")) {
                SdkCore.getInstance().getLoginManager().showGuestLogin(activity);
            } else if (u.getUserType().equals("garnetix")) {
                SdkCore.getInstance().getLoginManager().startBindEmail(getActivityContext());
            } else if (u.getUserType().equals("facebook") || u.getUserType().equals("googlegame")) {
                JSONArray array = SdkCore.getInstance().getBoundPlatforms();
                if (array != null) {
                    List<String> platList = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        String stringName = null;
                        try {
                            // An entry whose tp_name cannot be read is added as null, so it never
                            // matches.
                            stringName = array.getJSONObject(i).getString("tp_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        platList.add(stringName);
                    }
                    if (platList.contains("garnetix")) {
                        SdkCore.getInstance().getLoginManager().startBindEmail(getActivityContext());
                    } else {
                        SdkCore.getInstance().getLoginManager().showGuestLogin(activity);
                    }
                }
            }
        }
    }

    /**
     * Without a current user this only logs and returns; otherwise the info is sent using the
     * activity from getActivityContext.
     */
    @Override
    public void bindGameUserInfo(GameUserInfo user) {
        if (SdkCore.getInstance().getUserStore().getCurrentUser() == null) {
            Logger.debug("AbstractUserManager", "call bindGameUserInfo without ActiveUser.");
            return;
        }
        BindGameUserRequest bRequest = new BindGameUserRequest(getActivityContext(), user);
        bRequest.connect();
    }

    @Override
    public void enableAutoLogin(boolean enable) {
        autoLogin = enable;
    }

    @Override
    public User getActiveUser() {
        return SdkCore.getInstance().getUserStore().getCurrentUser();
    }

    public Activity getActivityContext() {
        // The cast assumes the core context is an Activity whenever no live reference is stored.
        if (activityRef == null) {
            return (Activity) SdkCore.getInstance().getContext();
        } else if (activityRef.get() == null) {
            return (Activity) SdkCore.getInstance().getContext();
        } else {
            return activityRef.get();
        }
    }

    /**
     * A disabled platform posts code 3 at once; otherwise the friend request is sent only from the
     * token callback, after the platform supplies its access token.
     */
    @Override
    public void getPlatFormFriendList(Activity activity, final String platformName, final int limit, final int offset, ThiredPlatFormHandler handler) {
        if (handler != null) SdkCore.getInstance().getEventBus().register(handler);
        ThirdPlatformManager thiredPlat = SdkCore.getInstance().getThirdPlatformManager();
        if (thiredPlat.isThirdPlatformEnabled(platformName)) {
            BaseThirdPlatform thiredPlatForm = (BaseThirdPlatform) thiredPlat.getThirdPlatformByName(platformName);
            thiredPlatForm.getAccessToken(new ThirdPlatformManager.TokenListener() {
                @Override
                public void getToken(String accessToken, String tpUid, String tpName) {
                    thiredPlatFriendRequest(platformName, limit, offset, accessToken, tpUid, tpName);
                }
            });
        } else {
            SdkCore.getInstance().getEventBus().post(new ThiredPlatFormEvent(3, ""));
        }
    }

    /**
     * Cancellation is posted as code 1 and failure, below, as code 2, both without data.
     */
    public void notifyLoginCancel() {
        SdkCore.getInstance().getEventBus().post(new UserLoginEvent(1, null));
    }

    public void notifyLoginFailed() {
        SdkCore.getInstance().getEventBus().post(new UserLoginEvent(2, null));
    }

    @Override
    public void preLogin(Activity act, String tagName, String tagValue, PreLoginHandler handler) {
        if (handler != null) SdkCore.getInstance().getEventBus().register(handler);
        // Success posts code 0 with the response JSON as text, or an empty string when there is no
        // data; failure posts code 2 with the message.
        final PreLoginRequest pLogin = new PreLoginRequest(act, tagName, tagValue) {
            @Override
            public void onSuccess(JSONObject data) {
                String mgdata = null;
                if (data != null) {
                    mgdata = data.toString();
                } else {
                    mgdata = "";
                }
                SdkCore.getInstance().getEventBus().post(new PreLoginEvent(0, mgdata));
            }

            @Override
            public void onFailure(int code, String message) {
                SdkCore.getInstance().getEventBus().post(new PreLoginEvent(2, message));
            }
        };
        pLogin.connect();
    }

    /**
     * With auto login on, the attempt runs on the UI thread (it builds the loading dialog).
     * Otherwise it goes straight to the post-switch login flow.
     */
    public void requestAutoLogin() {
        // The flag starts true and is set through enableAutoLogin.
        if (autoLogin) {
            SdkCore.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    autoLogin();
                }
            });
        } else {
            doLoginSwitchUser();
        }
    }

    @Override
    public void requestFast(Activity act, UserLoginHandler handler) {
        // Registering before the hook runs lets the handler receive the events that the hook
        // posts.
        if (handler != null) SdkCore.getInstance().getEventBus().register(handler);
        doFastLogin();
    }

    @Override
    public void requestLogout(UserLogoutHandler handler) {
        if (handler != null) SdkCore.getInstance().getEventBus().register(handler);
        doLogout();
    }

    @Override
    public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean login) {
        // Stored before the switch starts so getActivityContext and the auto-login switch button
        // use this activity and stage.
        activityRef = new SoftReference<Activity>(activity);
        isLoginStage = login;
        if (handler != null) SdkCore.getInstance().getEventBus().register(handler);
        doSwitchUser(login);
    }

    @Override
    public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
        if (handler != null) SdkCore.getInstance().getEventBus().register(handler);
        SdkCore.getInstance().getLoginManager().showUpgrade(activity);
    }

    /**
     * sdk自动登录逻辑方法
     */
    public abstract void doLogin();

    /**
     * 执行登录操作
     */
    public abstract void doFastLogin();

    /**
     * 执行登出操作
     */
    public abstract void doLogout();

    /**
     * 执行切换账号操作
     */
    public abstract void doSwitchUser(boolean login);

    /**
     * 执行切换用户操作后的登录逻辑
     */
    public abstract void doLoginSwitchUser();

}
