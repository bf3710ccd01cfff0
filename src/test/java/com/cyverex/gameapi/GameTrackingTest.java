/*
 * Checks that two game actions become analytics events. The custom action 9041 with value
 * sendFirstChargeData logs two AppsFlyer events and two Firebase events, and 9029 adds a
 * tutorial-completion event to each. Counts taken before the actions let the test check only the
 * events those actions added.
 */
package com.cyverex.gameapi;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.cyverex.android.tank.Tank;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTrackingTest {

    @Test
    public void firstChargeDataAndTutorialEndFromTheGameAreTracked() throws Exception {
        GameShellTest.newProcess();
        Tank tank = GameShellTest.startTank().get();
        // Events already present are skipped by slicing the lists from these counts.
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
        // assertEquals(Object, Object) is used here, so af_price must be the Float 4.99f, not a
        // Double or a String. The levels below must likewise be Integers.
        assertEquals(4.99f, events.get(0).values.get("af_price"));
        assertEquals("USD", events.get(0).values.get("af_currency"));
        assertEquals("af_first_purchase_userinfo", events.get(1).name);
        assertEquals(12, events.get(1).values.get("af_num_adults"));
        assertEquals(7, events.get(1).values.get("af_num_children"));
        assertEquals(80, events.get(1).values.get("af_num_infants"));
        // legionState 1 is tracked as the string "true" under af_class, and power 3500 as the
        // string "3500".
        assertEquals("true", events.get(1).values.get("af_class"));
        assertEquals("3500", events.get(1).values.get("af_search_string"));
        assertEquals("af_tutorial_completion", events.get(2).name);

        List<String> names = new ArrayList<String>();
        List<FirebaseAnalytics.Event> logged = FirebaseAnalytics.getInstance(tank).getLoggedEvents();
        for (FirebaseAnalytics.Event event : logged.subList(firebase, logged.size())) {
            names.add(event.name);
        }
        assertEquals("[first_purchase_time_tag, first_purchase_userInfo_tag, tutorial_complete]", names.toString());
        // The first new Firebase event is first_purchase_time_tag, and its amount_money is the
        // price as the string "4.99".
        assertEquals("4.99", logged.get(firebase).params.getString("amount_money"));
    }
}
