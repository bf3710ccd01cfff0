/*
 * Bridges the game's PlatformService calls to the Garnetix SDK: it initializes GarnetixPlatform, logs
 * users in, starts payments and relays lifecycle events and activity results. Results go back to
 * the game through GameAPI.outputResponse, using the listeners stored when each call arrives.
 * Login sets isUnbindedUser and isbindedEmailUser. These later decide whether a purchase or level
 * 3 prompts a guest to upgrade the account, and how the email actions in customAction answer.
 * gameLoginCallback binds the game user and then fetches currency and region; until that fetch
 * succeeds, customAction returns the defaults. A start that arrives before init succeeds is held
 * in ON_GAME_START and sent later through _myHandler.
 */
package com.cyverex.android.tank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.entity.User;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.UserManager;
import com.cyverex.facebook.FBHelper;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;
import com.sevenga.tankstorm.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidmovgaService extends PlatformService {


    /**
     * The handler is static, so all instances share it. It acts only on the empty message sent
     * after a successful init: it runs the onActivityStart that onGameStart deferred, then clears
     * the flag so the start is sent once.
     */
    private static Handler _myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ON_GAME_START) {
                ON_GAME_START = false;
                GarnetixPlatform.getInstance(currentAct).onActivityStart();
            }
        }
    };

    /**
     * Set by onGameStart while init has not succeeded. Read and cleared by _myHandler.
     */
    private static boolean ON_GAME_START = false;

    @Override
    public void setup(Activity act, ActionListener actionListener) {

        this.parent = act;
        this.initListener = actionListener;
        // currentAct must be set before init, because init and every later
        // GarnetixPlatform.getInstance call use it.
        currentAct = getCurrentActivity();
        initGarnetixPlatform(null);
        // Code 19 is sent right after GarnetixPlatform.init is called and does not wait on the
        // completion callback.
        GameAPI.outputResponse(19, null, initListener);
    }

    /**
     * Only a result code of zero counts as success. Success marks init done, wakes _myHandler for
     * any deferred start and calls l with an empty JSON object. Any other code only logs an error,
     * so l is not called.
     */
    private void initGarnetixPlatform(final ActionListener l) {
        GarnetixPlatform.init(currentAct, new GarnetixPlatform.PlatformInitCompleteCallback() {

            @Override
            public void onPlatformInitComplete(int resultCode) {
                if (resultCode != SUCCESS) {
                    Log.e("Tank", "GarnetixSDK Init Failed.");
                } else {
                    initSuccessed = true;
                    _myHandler.sendEmptyMessage(0);
                    if (l != null) {
                        l.callback(0, new JSONObject());
                    }
                }
            }
        });
    }

    /**
     * True after logging in as a garnetix_guest user and cleared by a successful upgrade. Purchase
     * and the level 3 check use it to offer the bind prompt.
     */
    private boolean isUnbindedUser = false;
    /**
     * Taken from the email_binding flag in the user's extra data at login. It answers the
     * bindEmail and isUserBindEmail actions.
     */
    private boolean isbindedEmailUser = false;

    @Override
    public String login(JSONObject params, final ActionListener actionListener) {
        // The listener is kept so the asynchronous login handlers can answer with code 13.
        loginListener = actionListener;
        // When init is not done, init runs first and the login follows from its success callback.
        if (initSuccessed) {
            sevengaSDKLogin();
        } else {
            initGarnetixPlatform(new ActionListener() {
                @Override
                public void callback(int errorcode, JSONObject jsData) {
                    sevengaSDKLogin();
                }
            });
        }


        return "";
    }

    public void sevengaSDKLogin() {
        // requestFast is posted to the main looper, so login does not depend on the calling
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GarnetixPlatform.getInstance(currentAct).getUserManager().requestFast(getCurrentActivity(), new UserLoginHandler() {
                    @Override
                    public void onLoginSuccess(User user) {
                        String userId = user.getUserId();
                        // Both flags are reset on every login, so state from a previous user never
                        // carries over.
                        isUnbindedUser = false;
                        isbindedEmailUser = false;
                        if ("garnetix_guest".equals(user.getUserType())) {
                            isUnbindedUser = true;
                        }
                        String extraData = user.getExtraData();
                        // Missing or malformed extra data, or a missing email_binding key, throws
                        // JSONException and leaves the flag false.
                        try {
                            JSONObject jsonobjectdata = new JSONObject(extraData);
                            isbindedEmailUser = jsonobjectdata.getBoolean("email_binding");
                        } catch (JSONException ex) {

                        }


                        // Only facebook users carry a third-party id; every other user type sends
                        // an empty fbid.
                        String fbid = "";
                        if ("facebook".equals(user.getUserType())) {
                            fbid = user.getThirdPlatfromUserId();
                        }
                        System.out.println("------fbid=" + fbid + "-------");
                        System.out.println("------isUnbindedUser=" + isUnbindedUser + "-------");
                        JSONObject object = formatDataLoginData("", userId, "", "", "", "4", 0, getPlatformPrefix(), fbid, "", "");
                        // Success answers code 13 with status 0 and the login object. Cancel and
                        // failure answer code 13 with status 1 and no data.
                        GameAPI.outputResponse(13, formatCppData(0, object), loginListener);
                    }

                    @Override
                    public void onUserCancel() {
                        Log.e("Sevenga", "User Canceled Login.");
                        GameAPI.outputResponse(13, formatCppData(1, null), loginListener);
                    }

                    @Override
                    public void onLoginFailed() {
                        GameAPI.errorHandler(7, "Login failed!");
                        GameAPI.outputResponse(13, formatCppData(1, null), loginListener);
                    }
                });
            }
        });

    }
    /**
     * These defaults are what getCurrency and getLocal in customAction return until the additional
     * request succeeds.
     */
    private String _currency="EUR";
    private String _local="DE";

    private void getCurrency()
    {
        GarnetixPlatform.getInstance(currentAct).getAdditionalManager().requestAdditional(currentAct, new AdditionalHandler() {
            @Override
            public void getAdditionalSuccess(String jsonData) {
                try {
                    // currency is read before region, so when region is missing _currency is
                    // updated but _local keeps its old value.
                    JSONObject root = new JSONObject(jsonData);
                    _currency = (String) root.get("currency");
                    _local=(String)root.get("region");
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void getAdditionalFailed() {}

            @Override
            public void onCancel() {}
        });
    }
    @Override
    public String gameLoginCallback(JSONObject params) {
        String userName=params.optString("username");
        String zoneID=params.optString("zoneid");
        String gameid=params.optString("gameid");
        System.out.println("------userName="+userName+"-----zoneID="+zoneID+"------gameID="+gameid);
        GarnetixPlatform.getInstance(currentAct).getUserManager().bindGameUserInfo(new UserManager.GameUserInfo().setServerId(zoneID).setUsername(userName).setUserId(gameid));
        // The fetch starts only after the game user is bound, and its result arrives
        // asynchronously.
        getCurrency();
        return "";
    }

    @Override
    public String logout(JSONObject params, ActionListener actionListener) {
        // switchUser runs 500 ms later on the Timer thread. The call itself returns at once and
        // does not use actionListener.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                switchUser();
            }
        }, 500);
        return "";
    }

    private void switchUser() {
        GarnetixPlatform.getInstance(currentAct).getUserManager().requestLogout(new UserLogoutHandler() {
            @Override
            public void onLogoutSuccess(User user) {
            }

            @Override
            public void onUserNotLogin() {

            }
        });

    }

    @Override
    public String purchase(final StoreItem storeItem, ActionListener actionListener) {
        purchaseListener = actionListener;
        // A guest is asked to bind the account first. Either answer still leads to a payment:
        // directly on No, or after the upgrade attempt on Yes.
        if (isUnbindedUser) {
            currentAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The style is looked up by name at run time. If no style has that name,
                    // getIdentifier returns 0 and the builder falls back to the default alert
                    // dialog theme.
                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(currentAct, currentAct.getResources().getIdentifier("MyAppDialogheme", "style", currentAct.getPackageName()));
                    localBuilder.setMessage(currentAct.getResources().getString(R.string.pay_bind_tips));

                    localBuilder.setPositiveButton(currentAct.getResources().getString(R.string.tips_yse), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bindfbaccount(true, storeItem);
                        }
                    });
                    localBuilder.setNegativeButton(currentAct.getResources().getString(R.string.tips_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sevangaSDKPay(storeItem);
                        }
                    });
                    localBuilder.show();
                }
            });
        } else {
            sevangaSDKPay(storeItem);
        }

        return "";
    }

    private void sevangaSDKPay(StoreItem storeItem) {
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        // gameExtra is built as gameID_zoneID_android_userLv_vipLv_time_uidTail_idPart. uidTail is
        // the platform UID after its first underscore, and idPart is the third
        // underscore-separated part of the product ID. Example: platform UID SVG_123 gives tag 3
        // and tail 123, while a UID with no underscore gives tag -1 and the whole UID. The product
        // ID needs at least three parts, or strarray[2] throws.
        int tag = storeItem.getPlatformUID().indexOf("_");
        String time = System.currentTimeMillis() + "";
        String[] strarray = storeItem.getID().split("_");
        request.setGameExtra(storeItem.getGameID() + "_" + storeItem.getZoneID() + "_android_" + storeItem.getUserLv() + "_" + storeItem.getUserVIPLv() + "_" + time + "_" + storeItem.getPlatformUID().substring(tag + 1) + "_" + strarray[2]);
        request.setProductId(storeItem.getID());
        request.setProductName(storeItem.getName());
        // The amount is getTotalPrice cast to float. The currency sent is always usd, whatever
        // _currency holds.
        request.setAmount((float) getTotalPrice(storeItem));
        request.setServerId(storeItem.getZoneID());
        request.setCurrency("usd");
        GarnetixPlatform.getInstance(currentAct).getPaymentManager().requestPay(getCurrentActivity(), request, new PaymentHandler() {
            @Override
            public void onPaymentSuccess(PaymentEvent event) {
            }

            @Override
            public void onUserCancel() {
            }

            @Override
            public void onPaymentFailed() {
            }

            @Override
            public void onServerError() {
            }

            @Override
            public void onUserTokenUnavailable() {

            }
        });
    }

    @Override
    public String getRayUserLvUp(JSONObject params) {
        Log.d("AndroidSevengaService", params.toString());
        String userlv = params.optString("userlv");
        // Only the exact string 3 continues. Any other level, or a missing userlv (which gives an
        // empty string), returns at once.
        if (!"3".equals(userlv)) {
            return "";
        }

        // The prompt appears only for guest users. Agreeing starts the upgrade with no payment
        // attached.
        if (isUnbindedUser) {
            currentAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(currentAct, currentAct.getResources().getIdentifier("MyAppDialogheme", "style", currentAct.getPackageName()));
                    localBuilder.setMessage(currentAct.getResources().getString(R.string.bind_tips));

                    localBuilder.setPositiveButton(currentAct.getResources().getString(R.string.tips_yse), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bindfbaccount(false, null);
                        }
                    });
                    localBuilder.setNegativeButton(currentAct.getResources().getString(R.string.tips_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    localBuilder.show();
                }
            });
        }
        return "";
    }

    private void bindfbaccount(final boolean ispay, final StoreItem item) {

        // Set before the upgrade request so that onActivityResult passes the resulting activity
        // result to Garnetix even when FBHelper.needStop is set.
        nativeNoNeedStop = true;
        GarnetixPlatform.getInstance(currentAct).getUserManager().requestUpgrade(currentAct, new UserUpgradeHandler() {
            @Override
            public void onUpgradeSuccess(User user) {
                System.out.println("-----onUserCancel");
                // Only success clears the guest flag. After failure or cancel the flag stays set,
                // so later purchases and level 3 prompt again.
                isUnbindedUser = false;
                // For a purchase, every upgrade outcome goes on to pay for the saved item.
                if (ispay) {
                    sevangaSDKPay(item);
                }
            }

            @Override
            public void onUpgradeFailed() {
                System.out.println("-----onUserCancel");
                if (ispay) {
                    sevangaSDKPay(item);
                }

            }

            @Override
            public void onUserCancel() {
                System.out.println("-----onUserCancel");
                if (ispay) {
                    sevangaSDKPay(item);
                }
            }
        });
    }

    @Override
    public String customAction(JSONObject params, ActionListener actionListener) {
        try {
            Log.i("customAction", "data:" + params);
            String action = params.optString("action");
            // If params has no parms object, optJSONObject returns null and this call throws. The
            // catch then passes the call on to the superclass.
            String value = params.optJSONObject("parms").optString("value");

            // Only getCurrency, getLocal, isUserBindEmail and an already-bound bindEmail return
            // from here. Starting bindEmail and sendFirstChargeData do their work and then fall
            // through to super.customAction.
            if ("customAction".equals(action)) {
                if ("getCurrency".equals(value)) {
                    Log.i("customAction", "currency:" + _currency);
                    return _currency;
                } else if ("getLocal".equals(value)) {
                    Log.i("customAction", "getLocal:" + _local);
                    return _local;
                } else if ("bindEmail".equals(value)) {
                    // Users already bound by email get an empty answer, and no bind flow starts.
                    if (isbindedEmailUser) {
                        return "";
                    }
                    GarnetixPlatform.getInstance(currentAct).getUserManager().bindEmail(currentAct, new BindEmailHandler() {
                        @Override
                        public void onSuccess(String s) {
                            Log.d("GarnetixBindEmail", "bindsuccess:" + s);
                            // Success posts response 9080 with action bindEmail and data 1 on the
                            // UI thread. Failure and cancel only log.
                            currentAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.putOpt("action", "bindEmail");
                                        object.putOpt("data", "1");
                                        GameAPI.outputResponse(9080, object, null);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            Log.d("GarnetixBindEmail", "bindFail");
                        }

                        @Override
                        public void onCancel() {
                            Log.d("GarnetixBindEmail", "bindcancel");
                        }
                    });

                } else if ("sendFirstChargeData".equals(value)) {
                    JSONObject obj = params.optJSONObject("parms");

                    Map<String, String> additional = new HashMap<String, String>();
                    // String.valueOf turns a missing time or amountMoney into the text null. The
                    // currency is read from the key current, and optString gives an empty string
                    // when that key is missing.
                    additional.put("time", String.valueOf(obj.opt("time")));
                    additional.put("amount_money", String.valueOf(obj.opt("amountMoney")));
                    additional.put("currency", obj.optString("current"));
                    GarnetixPlatform.getInstance(currentAct).getAdditionalManager().firstPurchaseTime(currentAct, additional);

                    Log.i("GarnetixFirstCharge", additional.toString());

                    Map<String, String> userInfo = new HashMap<String, String>();
                    userInfo.put("user_level", String.valueOf(obj.opt("userLevel")));
                    userInfo.put("command_level", String.valueOf(obj.opt("commandLevel")));
                    userInfo.put("achieved_level", String.valueOf(obj.opt("achievedLevel")));
                    // legionState counts as true only when its text is 1, so a number 1 and a
                    // string "1" both map to true. Anything else, including a missing value, maps
                    // to false.
                    userInfo.put("legion_state", "1".equals(String.valueOf(obj.opt("legionState"))) ? "true" : "false");
                    userInfo.put("power", String.valueOf(obj.opt("power")));
                    GarnetixPlatform.getInstance(currentAct).getAdditionalManager().firstPurchaseUserInfo(currentAct, userInfo);

                    Log.i("GarnetixFirstChargeUserInfo", userInfo.toString());
                } else if ("isUserBindEmail".equals(value)) {
                    System.out.println("isbindedEmailUser:" + isbindedEmailUser);
                    // Answers 1 or 0 from the flag set at the last login.
                    if (!isbindedEmailUser)
                    {
                        return "0";
                    }
                    return "1";
                }
            }
        } catch (Exception ex) {
        }
        return super.customAction(params, actionListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Garnetix gets the result unless FBHelper has asked to stop it, and a pending bind overrides
        // that request. Both flags are cleared after every result, so each one covers a single
        // result.
        if (!FBHelper.needStop || nativeNoNeedStop) {
            GarnetixPlatform.getInstance(currentAct).onActivityResult(requestCode, resultCode, data);
        }

        FBHelper.needStop = false;
        nativeNoNeedStop = false;
    }

    @Override
    public void destroy() {
        GarnetixPlatform.release();
    }

    @Override
    public String getRayNoviceGuideEnd() {
        GarnetixPlatform.getInstance(currentAct).getAdditionalManager().completedTutorial(currentAct);
        return "";
    }

    @Override
    public String forceUpdateApp(JSONObject params, ActionListener actionListener) {
        String url = params.optString("updateUrl");
        if (url.equals("")) {
            url = "market://details?id=" + parent.getPackageName();
        }
        Uri uri = Uri.parse(url);
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        getCurrentActivity().startActivity(marketIntent);
        return "";
    }

    @Override
    public String onGameStart() {
        // Before init succeeds, the start is only recorded and is sent later by _myHandler. Stop
        // has no such deferral.
        if (initSuccessed) {
            GarnetixPlatform.getInstance(currentAct).onActivityStart();
        } else {
            ON_GAME_START = true;
        }

        return "";
    }

    @Override
    public String onGameStop() {
        if (initSuccessed) {
            GarnetixPlatform.getInstance(currentAct).onActivityStop();
        }

        return "";
    }

    private boolean nativeNoNeedStop = false;

    @Override
    public String onGameResume() {
        System.out.println("onGameResume");
        // Resume goes to Garnetix without checking initSuccessed, unlike start and stop.
        GarnetixPlatform.getInstance(currentAct).onActivityResume();
        return super.onGameResume();
    }

    @Override
    public String contactGM(JSONObject params, ActionListener actionListener) {
        // Opens the account upgrade flow with no payment attached.
        bindfbaccount(false, null);
        return "";
    }

    @Override
    public String getPlatformPrefix() {
        // This prefix is passed into the login data built on a successful login.
        return "SVG_";
    }

    /**
     * Starts false, and the init success callback sets it. login, onGameStart and onGameStop
     * branch on it.
     */
    private boolean initSuccessed = false;
}
