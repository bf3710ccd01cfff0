/*
 * Checks that once automatic exception catching is enabled, an exception escaping a worker thread
 * is posted to the stub server's error-report endpoint, opens ExceptionActivity showing the
 * message, and still reaches the default handler that was installed beforehand. The static
 * application field is cleared first so getInstance builds a new platform for this activity. A
 * recording default handler is installed before enabling the manager and restored in a finally
 * block. The report is polled for because it may arrive after the worker thread has ended.
 */
package com.garnetix.engine.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.ui.ExceptionActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.StubServer;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ExceptionManagerImplTest {

    @Test
    public void uncaughtExceptionIsReportedShownAndHandedOn() throws Exception {
        StubServer server = TestServer.get();
        // Clearing the static field makes GarnetixPlatform.getInstance(game) create a new platform
        // tied to this activity, instead of reusing one left by an earlier test in the same JVM.
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The shared server keeps reports from earlier tests, so the count taken here is the index
        // the new report will have, read at get(before) below.
        int before = server.received("/api/pingback/error_report").size();

        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // This handler must be in place before enableAutoCatchException, because the handedOn
        // assertion expects the manager to pass the exception on to the default handler it found
        // when enabled.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable th) {
                handedOn.add(th);
            }
        });
        try {
            GarnetixPlatform.getInstance(game).getExceptionManager().enableAutoCatchException();
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("tank lost its tracks");
                }
            }, "game-worker");
            worker.start();
            // The 5 s bound keeps a stuck worker from hanging the test; if nothing was handed on,
            // handedOn.get(0) throws and the test fails.
            worker.join(5000);
        } finally {
            // Restoring in finally keeps the recording handler from swallowing uncaught exceptions
            // in later tests.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals("tank lost its tracks", handedOn.get(0).getMessage());

        // Polls every 20 ms for up to 10 s until the report count grows past before.
        long end = System.currentTimeMillis() + 10000;
        while (server.received("/api/pingback/error_report").size() == before) {
            if (System.currentTimeMillis() > end) {
                fail("no error report in 10 s");
            }
            Thread.sleep(20);
        }
        Map<String, String> report = server.received("/api/pingback/error_report").get(before);
        assertEquals("game-worker", report.get("thread"));
        assertTrue(report.get("exception").contains("IllegalStateException: tank lost its tracks"));

        // The crash screen is looked up among activities started through the application, not
        // through the game activity.
        Intent shown = Shadows.shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), shown.getComponent().getClassName());
        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, shown).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The content frame's first child is expected to hold the ListView as its own first child,
        // so a layout change there breaks these casts.
        ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        TextView text = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue(text.getText().toString().contains("tank lost its tracks"));
    }
}
