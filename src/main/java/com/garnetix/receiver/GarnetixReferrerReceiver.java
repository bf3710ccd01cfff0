/*
 * Handles the Play Store INSTALL_REFERRER broadcast. It URL-decodes the referrer extra and reports
 * it once through InstallReferrerReport, writing it to shared preferences if the report throws.
 * Whatever the outcome of the report, it then reads the tracker list from GarnetixRunConfig. For
 * each tracker named "Adjust" it passes the same intent, by reflection, to Adjust's own
 * ReferrerReceiver.
 */
package com.garnetix.receiver;

import app.user.model.TrackerConfig;
import app.net.InstallReferrerReport;
import app.auth.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garnetix.engine.GarnetixRunConfig;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description Referrer接收器，接收带有Referrer的INSTALL_REFERRER，并将其发送至服务器。发送失败时存储在本地。
 */
public class GarnetixReferrerReceiver extends BroadcastReceiver {

    /**
     * Does nothing unless a referrer extra is present. An absent extra means the install did not
     * come through a referrer link.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("GarnetixReferrerReceiver", "Receive Intent : " + intent.getAction());

        // 接收到GooglePlay的Referrer	
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String rawRef = intent.getStringExtra("referrer");

            // 收到referrer开始处理，如果没有收到referrer，表示用户是没有referrer方式安装的
            if (rawRef != null) {
                String referrer;
                try {
                    // The one-argument decode uses the platform default charset. It turns "+" into
                    // a space and "%xx" sequences into characters.
                    referrer = URLDecoder.decode(rawRef);
                } catch (IllegalArgumentException e) { // a broken escape: the referrer is kept as it came
                    referrer = rawRef;
                }
                // The receiver's context is valid only during onReceive, so the application
                // context is used for the report and the preferences.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }

                // Decoding a non-null string gives a non-null result. An empty referrer is only
                // logged here and is still reported below.
                if (referrer == null || referrer.length() == 0) {
                    Logger.debug("GarnetixReferrerReceiver", "Have No Referrer.");

                } else {
                    Logger.debug("GarnetixReferrerReceiver", "Referrer:" + referrer);
                }

                try { // 尝试发送至服务器
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("referrer", referrer);
                    InstallReferrerReport report = new InstallReferrerReport(params, context);

                    // 仅提交一次，不进行成功不成功检查
                    report.report();
                } catch (Exception e) {
                    Logger.warn("GarnetixReferrerReceiver", "Send Referrer throw Exceptions.Try save it.");
                    Logger.logException(e);

                    // 发送错误则存储
                    SharedPreferences sp = context.getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("Referrer", referrer);
                    // commit writes synchronously, so the value is on disk before onReceive
                    // returns.
                    editor.commit();
                }

				//判断是否跟踪
                checkTrackReferrer(context, intent);
            }

            // Logged for every INSTALL_REFERRER broadcast, including those without a referrer
            // extra.
            Logger.error("-------checkTrackReferrer-------------");
        }

    }

    /**
     * Reloads the run config from XML on every call. If the tracker list holds two entries named
     * "Adjust", the intent is forwarded twice.
     */
    public final void checkTrackReferrer(Context context, Intent intent) {
        List<TrackerConfig> trackerList = GarnetixRunConfig.initFromXML(context).getTrackerList();
        if (trackerList != null) {
            for (TrackerConfig trackerConfig : trackerList) {
                String name = trackerConfig.getName();
                Logger.error("-------checkTrackReferrer-------name-----" + name);
                //仅adjust 跟踪
                if ("Adjust".equals(name)) {
                    receiverInvoke(context, intent);
                    Logger.error("-------checkTrackReferrer-------receiverInvoke-----");
                }
            }
        }
    }

    /**
     * Uses reflection so that no compile-time dependency on Adjust is needed. If the class is
     * missing or lacks a public no-argument constructor, the exception is caught and only logged.
     */
    public final void receiverInvoke(Context context, Intent intent) {
        try {
            Class<?> clazz = Class.forName("com.adjust.sdk.ReferrerReceiver");
            Object obj = clazz.newInstance();
            Method method = clazz
                    .getDeclaredMethod("onReceive", Context.class, Intent.class);
            method.invoke(obj, context, intent);
        } catch (Exception e) {
            Logger.warnMessage("Error when calling adjust's ReferrerReceiver");
            Logger.logException(e);
        }
    }
}
