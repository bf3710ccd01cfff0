/*
 * Checks that every event the track manager receives reaches the AppsFlyer, Firebase and Facebook
 * loggers, under each logger's own event names, and also reaches a recording tracker appended to
 * the run config. Setup loads the config from XML, adds the "Recording" entry and initialises
 * SdkCore with it. It then clears the recorder's static lists and notes how many events each
 * logger already holds. The helpers below read only the events logged after those marks, so each
 * test sees just what it caused itself.
 */
package com.garnetix.engine.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import app.core.SdkCore;
import app.net.RegisterRequest;
import app.user.model.TrackerConfig;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.billing.GooglePaymentManagerImpl;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.TrackManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TrackManagerImplTest {

    private Activity game;
    private GarnetixRunConfig config;
    /**
     * Event counts each logger held when setup ended. The loggers' lists outlive a single test, so
     * the helpers slice from these indices.
     */
    private int appsFlyer, firebase, facebook;

    @Before
    public void startSdkWithARecordingTracker() throws Exception {
        TestServer.get();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        config = GarnetixRunConfig.initFromXML(game);
        // The entry is added before SdkCore.init, so the configuration passed to it already lists
        // this tracker, after the entries read from XML.
        config.getTrackerList().add(new TrackerConfig("Recording", new HashMap<String, String>()));
        SdkCore.init(config);
        // The recorder's lists are static and shared by every test in the JVM. They are cleared
        // after init, so anything recorded earlier is dropped.
        RecordingTracker.received.clear();
        RecordingTracker.seenBefore.clear();
        appsFlyer = AppsFlyerLib.getInstance().getTrackedEvents().size();
        firebase = FirebaseAnalytics.getInstance(game).getLoggedEvents().size();
        facebook = AppEventsLogger.getLoggedEvents().size();
    }

    /**
     * Returns a live view of only this test's events. For example, with 5 events at setup and 7
     * now, it is subList(5, 7), the last two.
     */
    private List<AppsFlyerLib.Event> appsFlyerEvents() {
        List<AppsFlyerLib.Event> all = AppsFlyerLib.getInstance().getTrackedEvents();
        return all.subList(appsFlyer, all.size());
    }

    /**
     * Joins the names in List.toString form, for example "[af_login, af_login_tp]", so an
     * assertion can compare one string.
     */
    private String appsFlyerNames() {
        List<String> names = new ArrayList<String>();
        for (AppsFlyerLib.Event event : appsFlyerEvents()) {
            names.add(event.name);
        }
        return names.toString();
    }

    /**
     * Applies the same slicing to Firebase, starting from the count noted at setup.
     */
    private String firebaseNames() {
        List<String> names = new ArrayList<String>();
        List<FirebaseAnalytics.Event> all = FirebaseAnalytics.getInstance(game).getLoggedEvents();
        for (FirebaseAnalytics.Event event : all.subList(firebase, all.size())) {
            names.add(event.name);
        }
        return names.toString();
    }

    /**
     * Returns only the Facebook events logged since setup.
     */
    private List<AppEventsLogger.Event> facebookEvents() {
        List<AppEventsLogger.Event> all = AppEventsLogger.getLoggedEvents();
        return all.subList(facebook, all.size());
    }

    /**
     * Copies into a HashMap, so the callee gets a modifiable map rather than the fixed singleton
     * map.
     */
    private static Map<String, String> map(String key, String value) {
        return new HashMap<String, String>(Collections.singletonMap(key, value));
    }

    @Test
    public void loginsAndRegisterReachEveryConfiguredTrackerInOrder() throws Exception {
        // A login with no third-party name is recorded as LOGIN. The second login names Facebook,
        // so it becomes LOGIN_TP and carries userId and tpName.
        SdkCore.getInstance().completeLogin("100001", "Ann", "token-a", null, null, "garnetix", null);
        SdkCore.getInstance().completeLogin("100002", "Bob", "token-b", "Facebook", "fb-7", "facebook", null);
        assertEquals("[LOGIN, LOGIN_TP]", RecordingTracker.types().toString());
        assertEquals("100002", RecordingTracker.received.get(1).getParams().get("userId"));
        assertEquals("Facebook", RecordingTracker.received.get(1).getParams().get("tpName"));
        assertEquals("[af_login, af_login_tp]", appsFlyerNames());
        assertEquals("[login, tp_login_tag]", firebaseNames());
        // AppsFlyer and Firebase (the config's order) had the event before the tracker added last
        assertEquals((appsFlyer + 1) + "/" + (firebase + 1), RecordingTracker.seenBefore.get(0));

        // The nanoTime suffix gives each run a fresh user name. A refusal reaches onFailure and
        // fails the test.
        new RegisterRequest("tanker" + System.nanoTime(), "secret12", null) {
            @Override
            public void onRegisterSuccess(String username, String password, String uid, String displayName) {
            }

            @Override
            public void onFailure(int failureCode, String failureMessage) {
                fail("register refused: " + failureCode);
            }
        }.connect();
        // Registration answers asynchronously. The loop polls for up to 10 s, idling the main
        // looper so posted callbacks run, until a third event, REGISTER, is recorded.
        long end = System.currentTimeMillis() + 10000;
        while (RecordingTracker.received.size() < 3) {
            if (System.currentTimeMillis() > end) {
                fail("no register event in 10 s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("[LOGIN, LOGIN_TP, REGISTER]", RecordingTracker.types().toString());
        assertEquals("[af_login, af_login_tp, af_complete_registration]", appsFlyerNames());
        assertEquals("[login, tp_login_tag, sign_up]", firebaseNames());
        // Only Facebook's most recent event is checked, because its earlier entries are not pinned
        // down here.
        assertEquals("fb_mobile_complete_registration", facebookEvents().get(facebookEvents().size() - 1).name);
    }

    @Test
    public void orderEventsGiveAppsFlyerRevenueAndFacebookItsMirror() {
        TrackManager tracks = SdkCore.getInstance().getTrackManager();
        // as the payment modules hand them on
        tracks.trackEvent(new TrackManager.TrackParams("CREATE_ORDER").addParam("orderId", "7").addParam("amount", "4.99")
                .addParam("productId", "gems_100").addParam("currency", "USD").addParam("paymentType", "google"));
        // VERIFIED_ORDER carries its amount and currency only inside the JSON "data" string.
        // AppsFlyer's second event still gets revenue 4.99 and the lower-case currency "usd", so
        // these values are read from that JSON.
        tracks.trackEvent(new TrackManager.TrackParams("VERIFIED_ORDER").addParam("orderId", "7")
                .addParam("data", "{\"currency\":\"usd\",\"amount\":\"4.99\"}"));
        tracks.trackEvent(new TrackManager.TrackParams("FINISH_ORDER").addParam("orderId", "7").addParam("productId", "gems_100"));
        // The cancel is produced by GooglePaymentManagerImpl.canclePay rather than built here, and
        // it reaches the recorder as CANCLE_ORDER.
        new GooglePaymentManagerImpl().canclePay();

        assertEquals("[CREATE_ORDER, VERIFIED_ORDER, FINISH_ORDER, CANCLE_ORDER]", RecordingTracker.types().toString());
        // AppsFlyer logs all four events: FINISH_ORDER is also af_purchase, and the cancel is
        // logged with a null name. Firebase gets only two of them.
        assertEquals("[af_initiated_checkout, af_purchase, af_purchase, null]", appsFlyerNames());
        assertEquals(4.99, appsFlyerEvents().get(1).values.get("af_revenue"));
        assertEquals("usd", appsFlyerEvents().get(1).values.get("af_currency"));
        assertEquals("[add_to_cart, ecommerce_purchase]", firebaseNames());

        // Four order events give three Facebook entries, so one of them has no Facebook
        // counterpart. Both amounts carry valueToSum 4.99 with the upper-case currency "USD".
        List<AppEventsLogger.Event> mirror = facebookEvents();
        assertEquals(3, mirror.size());
        assertEquals("fb_mobile_initiated_checkout", mirror.get(0).name);
        assertEquals(4.99, mirror.get(0).valueToSum, 0);
        assertEquals("USD", mirror.get(0).parameters.getString("fb_currency"));
        assertEquals("fb_mobile_purchase", mirror.get(1).name);
        assertEquals(4.99, mirror.get(1).valueToSum, 0);
        assertEquals("USD", mirror.get(1).parameters.getString("fb_currency"));
        assertEquals("fb_mobile_purchase_cancle", mirror.get(2).name);
    }

    @Test
    public void levelsSendTheirMilestoneTagsAndOtherValuesNone() {
        // The additional manager comes from a platform built on this test's config, with null as
        // the second argument.
        AdditionalManager additional = new GarnetixPlatform(config, null).getAdditionalManager();
        // Each user level sends user_level_tag, and milestone levels follow it with one more
        // event. Levels 3, 10 and 15 use lower-case names, 7 and 11 upper-case names, and 5 adds
        // nothing.
        for (String level : new String[] {"3", "5", "7", "10", "11", "15"}) {
            additional.userLevelTrack(game, map("user_level", level));
        }
        // Command level 7 and achieved level 81 record nothing; only 8 and 80 appear.
        additional.commandLevelTrack(game, map("command_level", "7"));
        additional.commandLevelTrack(game, map("command_level", "8"));
        additional.achievedLevelTrack(game, map("achieved_level", "80"));
        additional.achievedLevelTrack(game, map("achieved_level", "81"));
        additional.userFirstGroupMissionTrack(game, map("count", "1"));
        additional.userGroupMissionTimesTrack(game, map("count", "5"));
        // Only one user_group_mission_times_tag is recorded for the two calls, one of which passes
        // a null map.
        additional.userGroupMissionTimesTrack(game, null);
        additional.completedStory(game);
        additional.completedTutorial(game);

        assertEquals("[user_level_tag, user_level_three, user_level_tag, user_level_tag, USER_LEVEL_SEVEN, user_level_tag, "
                + "user_level_ten, user_level_tag, USER_LEVEL_ELEVEN, user_level_tag, user_level_fifteen, COMMAND_LEVEL_EIGHT, "
                + "ACHIEVED_LEVEL_EIGHTY, user_first_group_mission_tag, user_group_mission_times_tag, completed_story_tag, "
                + "COMPLETED_TUTORIAL]", RecordingTracker.types().toString());
        // Index 4 is USER_LEVEL_SEVEN, and it keeps the level value it was given.
        assertEquals("7", RecordingTracker.received.get(4).getParams().get("user_level"));
        // Firebase gets a narrower set: the six level tags, seven, eleven, the command and
        // achieved events, and tutorial_complete. It gets no three, ten or fifteen event, and no
        // mission or story events.
        assertEquals("[user_level_tag, user_level_tag, user_level_tag, user_level_seven, user_level_tag, user_level_tag, "
                + "user_level_eleven, user_level_tag, command_level_eight, achieved_level_eighty, tutorial_complete]",
                firebaseNames());
    }
}
