/*
 * Bridges the SDK's track calls to AppsFlyer and to the Facebook app-events logger. The
 * constructor registers an event-bus handler that starts AppsFlyer on each ActivityStartEvent. It
 * also builds a map from internal event types to AppsFlyer event names taken from configuration.
 * trackEvent then sends one AppsFlyer event per call, choosing its name and parameters by type,
 * and adds a Facebook event for order verification, order creation, registration and order
 * cancellation. AppsFlyer is only initialised once an ActivityStartEvent arrives, so events
 * tracked earlier reach it before its init call.
 */
package com.garnetix.engine.track;

import app.core.SdkCore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.TrackManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.Logger;

public class AppsFlyerTracker implements Tracker {

    /**
     * Maps an internal type such as OPEN or CREATE_ORDER to its configured AppsFlyer event name. A
     * type with no configured key, or one outside the nine stored here, maps to null.
     */
    private Map<String, String> appsFlayerTagMap;


    /**
     * paramMap supplies appToken for init and one *_tag entry per tracked type. The handler below
     * captures the map and reads appToken again at every activity start.
     */
    public AppsFlyerTracker(Map<String, String> paramMap) {
        SdkCore.getInstance().getEventBus().register(new EventHandler() {

            @Handle(ActivityStartEvent.class)
            private void onActivityStart(ActivityStartEvent event) {
                // Prefers the activity the helper reports as current and falls back to the main
                // context. With neither, AppsFlyer is not started for this event.
                Activity activity = SdkCore.getInstance().getActivityHelper().getCurrentActivity();
                if (activity == null) {
                    Context context = SdkCore.getInstance().getContext();
                    // A main context that is not an Activity gives none.
                    activity = context instanceof Activity ? (Activity) context : null;
                }
                if (activity == null) {
                    return;
                }
                Log.d("AppFlyer SDK Version ", AppsFlyerLib.getInstance().getSdkVersion());
                Application application = activity.getApplication();
                // All four attribution callbacks are empty, so conversion and deep-link results
                // are accepted but not acted on.
                AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> map) {
                    }

                    @Override
                    public void onConversionDataFail(String s) {

                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> map) {

                    }

                    @Override
                    public void onAttributionFailure(String s) {

                    }
                };
                // init and startTracking run on every ActivityStartEvent, not just the first, each
                // time with the configured appToken and the application context.
                AppsFlyerLib.getInstance().init(
                        paramMap.get("appToken"),
                        appsFlyerConversionListener,
                        application.getApplicationContext()
                );
                AppsFlyerLib.getInstance().startTracking(application);
            }

            // Stop events are subscribed to but do nothing.
            @Handle(ActivityStopEvent.class)
            private void onActivityStop(ActivityStopEvent event) {

            }
        });
        // Keys here must match the type strings passed to trackEvent. For example, type LOGIN_TP
        // sends whatever name was configured under tp_login_tag.
        appsFlayerTagMap = new HashMap<>();
        appsFlayerTagMap.put("OPEN", paramMap.get("open_tag"));
        appsFlayerTagMap.put("LOGIN", paramMap.get("login_tag"));
        appsFlayerTagMap.put("LOGIN_TP", paramMap.get("tp_login_tag"));
        appsFlayerTagMap.put("REGISTER", paramMap.get("register_tag"));
        appsFlayerTagMap.put("CREATE_ORDER", paramMap.get("create_order_tag"));
        appsFlayerTagMap.put("FINISH_ORDER", paramMap.get("finish_order_tag"));
        appsFlayerTagMap.put("COMPLETED_TUTORIAL", paramMap.get("completed_tutorial_tag"));
        appsFlayerTagMap.put("FIRST_PURCHASE_USERINFO", paramMap.get("first_purchase_userInfo_tag"));
        appsFlayerTagMap.put("FIRST_PURCHASE_TIME", paramMap.get("first_purchase_time_tag"));
    }

    /**
     * Reads the JSON under data, e.g. {"currency":"usd","amount":"4.99"}, sends an AppsFlyer
     * PURCHASE with revenue 4.99 and currency usd, then the matching Facebook purchase. A missing
     * key throws JSONException before anything is sent, and that exception is only printed. A
     * non-numeric amount throws NumberFormatException, which this catch does not cover.
     */
    private void getPriceSendTrack(TrackManager.TrackParams trackParams, Context context) {
        String strJson = trackParams.getParamMap().get("data");
        Logger.info("apps--------------flyer-----stringJsonObject----" + strJson);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
            String currency = jsonObject.getString("currency");
            String amount = jsonObject.getString("amount");
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.REVENUE, Double.parseDouble(amount));
            eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
            AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValue);
            trackFbPurchase(context, currency, amount);
        } catch (JSONException e) {
            System.err.println(e.getMessage());
        }
    }


    /**
     * Logs a custom Facebook event name, with no parameters, for CANCLE_ORDER.
     */
    private void trackCanclePurchase(Context context) {
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_purchase_cancle");
    }

    /**
     * Upper-cases the code, so usd becomes USD, because Currency.getInstance needs an ISO 4217
     * code. Any exception, such as an unknown code, is swallowed, so the Facebook purchase is
     * skipped even though the AppsFlyer purchase was already sent.
     */
    private void trackFbPurchase(Context context, String currency, String paid) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        try {
            String upper = currency.toUpperCase();
            logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(paid)), Currency.getInstance(upper));
        } catch (Exception e) {
        }
    }

    /**
     * Facebook's standard completed-registration event, sent with no parameters.
     */
    private void trackRegistSucess(Context context) {
        AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    /**
     * Sends one AppsFlyer event whose name and parameters depend on the type, then independently
     * adds Facebook events for CREATE_ORDER, REGISTER and CANCLE_ORDER. VERIFIED_ORDER bypasses
     * the tag map and uses AppsFlyer's PURCHASE type.
     */
    public void trackEvent(TrackManager.TrackParams trackParams) {
        Context context = SdkCore.getInstance().getContext();
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        HashMap<String, Object> params = new HashMap<>();

        if (trackParams.getType().equals("VERIFIED_ORDER")) {
            getPriceSendTrack(trackParams, context);
        } else if (trackParams.getType().equals("FIRST_PURCHASE_TIME")) {
            Map<String, String> map = trackParams.getParams();
            Map<String, Object> param = new HashMap<>();

            // Copies only three known keys under AppsFlyer's standard parameter names; other keys
            // are dropped. For example, amount_money "9.99" becomes af_price 9.99f, and a
            // non-numeric amount throws NumberFormatException.
            for (String key : map.keySet()) {
                if (key.equals("time")) {
                    param.put("af_content_type", map.get(key));
                }
                if (key.equals("amount_money")) {
                    param.put("af_price", Float.valueOf(map.get(key)));
                }
                if (key.equals("currency")) {
                    param.put("af_currency", map.get(key));
                }
            }
            appsFlyerLib.trackEvent(context, appsFlayerTagMap.get(trackParams.getType()), param);
        } else if (trackParams.getType().equals("FIRST_PURCHASE_USERINFO")) {
            Map<String, String> map = trackParams.getParams();
            Map<String, Object> param = new HashMap<>();

            // Reuses standard AppsFlyer parameter slots for game values: user_level "12" becomes
            // af_num_adults 12. The three level keys must hold integers, or Integer.valueOf
            // throws, so "12.5" fails.
            for (String key : map.keySet()) {
                if (key.equals("user_level")) {
                    param.put("af_num_adults", Integer.valueOf(map.get(key)));
                }
                if (key.equals("command_level")) {
                    param.put("af_num_children", Integer.valueOf(map.get(key)));
                }
                if (key.equals("achieved_level")) {
                    param.put("af_num_infants", Integer.valueOf(map.get(key)));
                }
                if (key.equals("legion_state")) {
                    param.put("af_class", map.get(key));
                }
                if (key.equals("power")) {
                    param.put("af_search_string", map.get(key));
                }
            }
            appsFlyerLib.trackEvent(context, appsFlayerTagMap.get(trackParams.getType()), param);
        } else {
            // Every other type, including OPEN, LOGIN and FINISH_ORDER, goes out under its
            // configured name with an empty parameter map. CANCLE_ORDER and untagged types look up
            // null here.
            appsFlyerLib.trackEvent(context, appsFlayerTagMap.get(trackParams.getType()), params);
        }

        // These checks run after the AppsFlyer send, so CREATE_ORDER has already produced its
        // AppsFlyer event above.
        if (trackParams.getType().equals("CREATE_ORDER")) {
            trackInitiatedCheckout(trackParams, context);
        }
        if (trackParams.getType().equals("REGISTER")) {
            trackRegistSucess(context);
        }
        if (trackParams.getType().equals("CANCLE_ORDER")) {
            trackCanclePurchase(context);
        }
    }


    /**
     * Logs Facebook's initiated-checkout event with valueToSum taken from amount, one item and
     * payment info flagged as available. It reads getParamMap rather than getParams. A missing
     * amount makes Double.parseDouble throw NullPointerException.
     */
    public void trackInitiatedCheckout(TrackManager.TrackParams trackParams, Context context) {

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();

        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,
                trackParams.getParamMap().get("currency")
        );
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
                Double.parseDouble(trackParams.getParamMap().get("amount")),
                parameters);

    }

}
