package com.cyverex.gameapi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.cyverex.android.tank.SplashActivity;
import com.cyverex.android.tank.Tank;
import com.garnetix.engine.GarnetixPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GameTrackingTest {

    private Tank startTank() throws Exception {
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        Field activity = PlatformService.class.getDeclaredField("currentAct");
        activity.setAccessible(true);
        activity.set(null, null);
        TestServer.get();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] names = Shadows.shadowOf(splash).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Shadows.shadowOf(splash.getApplication()).grantPermissions(names);
        splash.onRequestPermissionsResult(0, names, new int[names.length]);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Tank.class, next).setup().get();
    }

    @Test
    public void firstChargeDataAndTutorialEndFromTheGameAreTracked() throws Exception {
        Tank tank = startTank();
        int appsFlyer = AppsFlyerLib.getInstance().getTrackedEvents().size();
        int firebase = FirebaseAnalytics.getInstance(tank).getLoggedEvents().size();

        GameAPI.apiCall(9041, "{\"action\":\"customAction\",\"parms\":{\"value\":\"sendFirstChargeData\","
                + "\"time\":1734500000,\"amountMoney\":4.99,\"current\":\"USD\",\"userLevel\":12,\"commandLevel\":7,"
                + "\"achievedLevel\":80,\"legionState\":1,\"power\":3500}}", null);
        GameAPI.apiCall(9029, "", null);

        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getTrackedEvents();
        events = events.subList(appsFlyer, events.size());
        assertEquals(3, events.size());
        assertEquals("af_first_purchase_time", events.get(0).name);
        assertEquals("1734500000", events.get(0).values.get("af_content_type"));
        assertEquals(4.99f, events.get(0).values.get("af_price"));
        assertEquals("USD", events.get(0).values.get("af_currency"));
        assertEquals("af_first_purchase_userinfo", events.get(1).name);
        assertEquals(12, events.get(1).values.get("af_num_adults"));
        assertEquals(7, events.get(1).values.get("af_num_children"));
        assertEquals(80, events.get(1).values.get("af_num_infants"));
        assertEquals("true", events.get(1).values.get("af_class"));
        assertEquals("3500", events.get(1).values.get("af_search_string"));
        assertEquals("af_tutorial_completion", events.get(2).name);

        List<String> names = new ArrayList<String>();
        List<FirebaseAnalytics.Event> logged = FirebaseAnalytics.getInstance(tank).getLoggedEvents();
        for (FirebaseAnalytics.Event event : logged.subList(firebase, logged.size())) {
            names.add(event.name);
        }
        assertEquals("[first_purchase_time_tag, first_purchase_userInfo_tag, tutorial_complete]", names.toString());
        assertEquals("4.99", logged.get(firebase).params.getString("amount_money"));
    }
}
