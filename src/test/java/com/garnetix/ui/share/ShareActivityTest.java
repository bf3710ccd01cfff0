/*
 * Checks ShareActivity. It shows the share placed in ShareRequest.ShareRequestHolder.instance and
 * posts the edited message. A ThiredPlatFormHandler on the event bus then answers success, and
 * pressing back answers cancel. The screen survives being recreated, but a second screen started
 * without compose() finishes at once.
 */
package com.garnetix.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.core.SdkCore;

import com.facebook.login.LoginManager;
import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatformTest;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.manager.ShareManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Answers from all registered handlers, in arrival order, as plain words.
     */
    private final List<String> answers = new ArrayList<String>();
    private Activity game;

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPlatformTest.resetOutsideServices(game);
        TestServer.get();
        GarnetixPlatform.getInstance(game);
    }

    /** Answers once, as the handler a game hands to requestShare. */
    private void listen() {
        SdkCore.getInstance().getEventBus().register(new ThiredPlatFormHandler() {
            @Override
            public void onSuccess(String data) {
                answers.add("success");
            }

            @Override
            public void onFailed() {
                answers.add("failed");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }

            @Override
            public void onPlatformNotSupport() {
                answers.add("not supported");
            }

            @Override
            public void onPlatformDisabled() {
                answers.add("disabled");
            }
        });
    }

    /** The compose screen for a share the game has put in the holder. */
    private ActivityController<ShareActivity> compose() {
        ShareManager.ShareRequest share = new ShareManager.ShareRequest();
        share.setMessage("Come play");
        share.setCaption("Tank");
        share.setAppName("Tank");
        share.setDescription("Tanks in a storm");
        share.setTargetLink("http://res.sdk.test/tank/share");
        // The screen takes its share from this static holder; the intent carries only the platform
        // name.
        ShareManager.ShareRequest.ShareRequestHolder.instance = share;
        Intent intent = new Intent(game, ShareActivity.class).putExtra("platform_name", "Facebook");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    @Test
    public void composedShareIsPostedOnFacebookAndBackCancels() throws Exception {
        // Signs a Facebook account in, so that posting the share can succeed.
        LoginManager.setAccount(new JSONObject().put("id", "fb31"), null);
        listen();
        Activity screen = compose().get();
        assertEquals("Come play", ((EditText) screen.findViewById(R.id.garnetix_share_edittext)).getText().toString());
        assertEquals("Tank", ((TextView) screen.findViewById(R.id.garnetix_share_caption)).getText().toString());
        assertEquals("Tank", ((TextView) screen.findViewById(R.id.garnetix_share_appname)).getText().toString());
        assertEquals("Tanks in a storm", ((TextView) screen.findViewById(R.id.garnetix_share_description)).getText().toString());
        // No image was set on the share, so the image view is GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.garnetix_share_image).getVisibility());
        ((EditText) screen.findViewById(R.id.garnetix_share_edittext)).setText("Come now");
        // The click finishes the screen at once, but the answer arrives later, so the test waits
        // until one answer is recorded.
        screen.findViewById(R.id.garnetix_share_sharebtn).performClick();
        assertTrue(screen.isFinishing());
        ThirdPlatformTest.waitFor(answers, ThirdPlatformTest.sizeIs(answers, 1));
        assertEquals("[success]", answers.toString());

        // The first handler has already answered, so the test clears the list and registers a
        // fresh handler before the next share.
        answers.clear();
        listen();
        Activity again = compose().get();
        // Back answers cancel without any wait, so the assertion follows directly.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals("[cancel]", answers.toString());
    }

    @Test
    public void recreatedScreenKeepsItsShareAndOneRestoredWithoutItCloses() {
        // Recreating the activity keeps the same share shown, checked here through its
        // description.
        Activity turned = compose().recreate().get();
        assertEquals("Tanks in a storm", ((TextView) turned.findViewById(R.id.garnetix_share_description)).getText().toString());

        // There is no compose() here, so nothing new is put in the holder. This screen finishes as
        // soon as it is set up.
        Intent intent = new Intent(game, ShareActivity.class).putExtra("platform_name", "Facebook");
        assertTrue(Robolectric.buildActivity(ShareActivity.class, intent).setup().get().isFinishing());
    }
}
