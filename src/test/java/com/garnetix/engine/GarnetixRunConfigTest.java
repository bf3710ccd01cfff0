/*
 * Checks how GarnetixRunConfig reads the shipped config asset. Typed attributes reach their
 * getters, other attributes land in the extras map, and the third-platform and tracker lists keep
 * their order and parameters. It also checks that Java serialization keeps the values but drops
 * the Context, and that naming a missing asset throws.
 */
package com.garnetix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarnetixRunConfigTest {

    @Test
    public void shippedAssetGivesAttributesExtrasPlatformsAndTrackers() {
        Context context = RuntimeEnvironment.getApplication();
        GarnetixRunConfig config = GarnetixRunConfig.initFromXML(context);

        assertEquals("1001", config.getAppId());
        assertEquals("googleplay", config.getChannelId());
        assertTrue(config.enableCheckVersion());
        assertTrue(config.isSwitchuser());
        assertEquals(GarnetixRunConfig.SCREEN_ORIENTATION_LANDSCAPE, config.getScreenOrientation());
        // attributes that are no field land among the extras
        assertEquals("garnetix", config.getExtraAttribute("billingModule"));
        // The expected domain is built from the api.port system property, so this assertion
        // depends on that property being set for the test run.
        assertEquals("sdk.test:" + System.getProperty("api.port"), config.getExtraAttribute("domain"));
        // appId is a typed attribute, so it is not duplicated among the extras.
        assertNull(config.getExtraAttribute("appId"));

        assertEquals(2, config.getThirdPlatformList().size());
        assertEquals("Facebook", config.getThirdPlatformList().get(0).getName());
        assertEquals("fb-tank", config.getThirdPlatformList().get(0).getParamMap().get("appId"));
        // A platform entry's enabled attribute is not copied into its param map.
        assertFalse(config.getThirdPlatformList().get(0).getParamMap().containsKey("enabled"));
        assertEquals(2, config.getTrackerList().size());
        assertEquals("AppsFlyer", config.getTrackerList().get(0).getName());
    }

    @Test
    public void configSurvivesSerializationWithoutItsContext() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication()));
        GarnetixRunConfig copy = (GarnetixRunConfig) new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("1001", copy.getAppId());
        assertEquals("AppsFlyer", copy.getTrackerList().get(0).getName());
        // getContext is null after the round trip, so the context is not part of the serialized
        // state.
        assertNull(copy.getContext());
    }

    @Test(expected = RuntimeException.class)
    public void missingAssetFails() {
        // The two-argument form names the asset. An absent asset surfaces as an unchecked
        // RuntimeException.
        GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication(), "none.xml");
    }
}
