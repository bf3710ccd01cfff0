/*
 * Forwards track events to Firebase Analytics, translating the SDK's internal event types into
 * Firebase standard event names or fixed custom names. The analytics instance is fetched once,
 * from the SDK context, at construction. Each handled event has its string parameters copied into
 * a Bundle before logEvent.
 */
package com.garnetix.engine.track;

import app.core.SdkCore;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnetix.manager.TrackManager;

import java.util.Map;

import app.auth.Logger;
import app.auth.Validator;

public class FirebaseTracker implements Tracker {
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Takes the config map only so that TrackManagerImpl can build this tracker through a Map
     * constructor; the map itself is not read.
     */
    public FirebaseTracker(Map<String, String>  params) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SdkCore.getInstance().getContext());
    }

    /**
     * Stores each non-null value as a string under its own key. A null or empty map leaves the
     * bundle empty, and the event is still logged.
     */
    private void setBundleParam(Bundle bundle, TrackManager.TrackParams params) {
        Map<String, String> paramMap = params.getParams();
        if (paramMap != null && paramMap.size() > 0) {
            for (String key : paramMap.keySet()) {
                if (paramMap.get(key) != null) {
                    Logger.info("--firebase ---setBundleParam : " + key + "--value--" + paramMap.get(key));
                    bundle.putString(key, paramMap.get(key));
                }
            }
        }
    }

    @Override
    public void trackEvent(TrackManager.TrackParams params) {
        // Events are handled only when Validator.isNotBlank rejects the name; otherwise the call
        // returns without logging anything.
        if (!Validator.isNotBlank(params.getName())) {
            String tag = "";
            // A type not listed leaves tag empty and is only reported in the log, so a new type
            // needs a case here. A null type makes the string switch throw NullPointerException.
            switch (params.getType()) {
                case "OPEN":
                    tag = FirebaseAnalytics.Event.APP_OPEN;
                    break;
                case "REGISTER":
                    tag = FirebaseAnalytics.Event.SIGN_UP;
                    break;
                case "LOGIN":
                    tag = FirebaseAnalytics.Event.LOGIN;
                    break;
                case "LOGIN_TP":
                    tag = "tp_login_tag";
                    break;
                case "COMPLETED_TUTORIAL":
                    tag = FirebaseAnalytics.Event.TUTORIAL_COMPLETE;
                    break;
                case "FINISH_ORDER":
                    tag = FirebaseAnalytics.Event.ECOMMERCE_PURCHASE;
                    break;
                case "CREATE_ORDER":
                    tag = FirebaseAnalytics.Event.ADD_TO_CART;
                    break;
                case "COMMAND_LEVEL_EIGHT":
                    tag = "command_level_eight";
                    break;
                case "USER_LEVEL_SEVEN":
                    tag = "user_level_seven";
                    break;
                case "USER_LEVEL_ELEVEN":
                    tag = "user_level_eleven";
                    break;
                case "ACHIEVED_LEVEL_EIGHTY":
                    tag = "achieved_level_eighty";
                    break;
                case "FIRST_PURCHASE_TIME":
                    tag = "first_purchase_time_tag";
                    break;
                case "FIRST_PURCHASE_USERINFO":
                    tag = "first_purchase_userInfo_tag";
                    break;
                case "user_level_tag":
                    tag = "user_level_tag";
                    break;
            }
            Logger.info("Firebase Track Event by Name : " + params.getType());
            if (Validator.isNotBlank(tag)) {
                // 有自定义标签
                Logger.info("mFirebaseAnalytics.logEvent ");
                Bundle bundle=new Bundle();
                setBundleParam(bundle,params);
                // Skips logEvent when the analytics instance obtained in the constructor is null.
                if(mFirebaseAnalytics!=null)
                    mFirebaseAnalytics.logEvent(tag, bundle);
            } else {
                Logger.info("Cannot find Firebase tag by Name : " + params.getType());
            }
        }
    }
}
