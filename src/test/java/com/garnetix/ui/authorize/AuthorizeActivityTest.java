/*
 * Opens AuthorizeActivity for Facebook with an authorisation page and drives its WebViewClient by
 * hand. A recorder registered on SdkCore's event bus keeps each AuthorizeEvent as "type platform
 * token". Setup resets outside services through ThirdPlatformTest, starts the shared server and
 * creates the platform, and only then registers the recorder.
 */
package com.garnetix.ui.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import app.core.SdkCore;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatformTest;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.AuthorizeEvent;
import com.garnetix.event.handler.EventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {

    /**
     * Keeps each AuthorizeEvent in the order it arrives, so the last assertion can check type,
     * platform and token in a single string.
     */
    public static class Recorder implements EventHandler {
        final List<String> seen = new ArrayList<String>();

        @Handle(AuthorizeEvent.class)
        private void onAuthorize(AuthorizeEvent e) {
            seen.add(e.getType() + " " + e.getPlatformName() + " " + e.getAccessToken());
        }
    }

    private static final String PAGE = "https://www.facebook.test/dialog/oauth?client_id=fb-tank";

    private final Recorder recorder = new Recorder();
    private Activity game;

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPlatformTest.resetOutsideServices(game);
        TestServer.get();
        GarnetixPlatform.getInstance(game);
        SdkCore.getInstance().getEventBus().register(recorder);
    }

    /**
     * Each opened screen first asserts that the page from the intent was loaded into its web view.
     */
    private AuthorizeActivity open() {
        Intent intent = new Intent(game, AuthorizeActivity.class).putExtra("PlatformName", "Facebook").putExtra("AuthorizeURL", PAGE);
        AuthorizeActivity screen = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
        assertEquals(PAGE, Shadows.shadowOf(screen.webView).getLastLoadedUrl());
        return screen;
    }

    private static WebViewClient client(AuthorizeActivity screen) {
        return Shadows.shadowOf(screen.webView).getWebViewClient();
    }

    @Test
    public void successAddressGivesTheTokenErrorsAndBackAnswerToo() {
        AuthorizeActivity screen = open();
        client(screen).shouldOverrideUrlLoading(screen.webView, "https://www.facebook.test/login");
        assertEquals("https://www.facebook.test/login", Shadows.shadowOf(screen.webView).getLastLoadedUrl());
        client(screen).shouldOverrideUrlLoading(screen.webView, "fbconnect://success#access_token=tok123&expires_in=3600");
        assertTrue(screen.isFinishing());
        AuthorizeActivity tokenLast = open();
        // Here the token comes last in the fragment and is still read, so its position does not
        // matter.
        client(tokenLast).shouldOverrideUrlLoading(tokenLast.webView, "fbconnect://success#expires_in=3600&access_token=tok9");

        AuthorizeActivity broken = open();
        // An error fragment gives type 1 with a null token, and so does the web view's load error
        // below. Back gives type 2.
        client(broken).shouldOverrideUrlLoading(broken.webView, "fbconnect://success#error=denied");
        AuthorizeActivity offline = open();
        client(offline).onReceivedError(offline.webView, -2, "host unreachable", PAGE);
        AuthorizeActivity left = open();
        left.onBackPressed();
        assertTrue(left.isFinishing());
        assertEquals("[0 Facebook tok123, 0 Facebook tok9, 1 Facebook null, 1 Facebook null, 2 Facebook null]", recorder.seen.toString());
    }
}
