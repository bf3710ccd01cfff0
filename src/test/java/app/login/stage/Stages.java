package app.login.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.SdkCore;
import app.net.RegisterRequest;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.entity.User;
import com.garnetix.event.Event;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.ui.origin.OriginalLoginActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.TestServer;

/** Starts the SDK as the game does and drives the login screen's views by their id names. */
final class Stages {

    /** The login and upgrade events the core posts, in order. */
    static final class Events implements EventHandler {
        final List<Event> seen = new java.util.concurrent.CopyOnWriteArrayList<Event>(); // posted from network threads

        @Handle(UserLoginEvent.class)
        private void onLogin(UserLoginEvent e) {
            seen.add(e);
        }

        @Handle(UserUpgradeEvent.class)
        private void onUpgrade(UserUpgradeEvent e) {
            seen.add(e);
        }

        /** The last event of type with result (0 success, 1 cancel), or null. */
        <T extends Event> T last(Class<T> type, int result) {
            for (int i = seen.size() - 1; i >= 0; i--) {
                Event e = seen.get(i);
                if (type.isInstance(e) && (e instanceof UserLoginEvent ? ((UserLoginEvent) e).getResult()
                        : ((UserUpgradeEvent) e).getResult()) == result) {
                    return type.cast(e);
                }
            }
            return null;
        }

        <T extends Event> T success(Class<T> type) {
            return last(type, 0);
        }

        boolean cancelled(Class<? extends Event> type) {
            return last(type, 1) != null;
        }
    }

    static Events events;
    static Activity game;

    /** A fresh SDK started from the game's activity, with an event recorder registered. */
    static void startSdk() throws Exception {
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        TestServer.get();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GarnetixPlatform.getInstance(game);
        events = new Events();
        SdkCore.getInstance().getEventBus().register(events);
    }

    /** The login screen opened with IK_REQUEST_STAGE stage (null: the login page). */
    static OriginalLoginActivity open(String stage) {
        return open(stage, GarnetixRunConfig.SCREEN_ORIENTATION_AUTO);
    }

    static OriginalLoginActivity open(String stage, int orientation) {
        Intent intent = new Intent(game, OriginalLoginActivity.class).putExtra("screen_orientation", orientation);
        if (stage != null) {
            intent.putExtra("IK_REQUEST_STAGE", stage);
        }
        OriginalLoginActivity activity = Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = activity.findViewById(id);
        assertTrue("no view " + idName, v != null);
        return (T) v;
    }

    static void type(Activity activity, String idName, String text) {
        TextView field = view(activity, idName);
        field.setText(text);
    }

    static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
        idle();
    }

    /** The stage in the activity's container. */
    static BaseLoginStage shown(Activity activity) {
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (BaseLoginStage) activity.getFragmentManager().findFragmentById(content.getChildAt(0).getId());
    }

    /** Waits until the stage of type is shown. */
    static void waitForStage(final Activity activity, final Class<? extends BaseLoginStage> type) throws Exception {
        waitFor(() -> type.isInstance(shown(activity)));
    }

    static void waitForFinish(final Activity activity) throws Exception {
        waitFor(() -> activity.isFinishing());
    }

    /** A name no account on the shared server has yet: letters and digits, 5 to 30 of them. */
    static String unique(String base) {
        return base + Long.toString(System.nanoTime(), 36);
    }

    /** An account made on the server with the app's own register request. */
    static void account(String username, String password, String email) throws Exception {
        final int[] code = {1};
        new RegisterRequest(username, password, email) {
            @Override
            public void onRegisterSuccess(String username, String password, String uid, String displayName) {
                code[0] = 0;
            }

            @Override
            public void onFailure(int failureCode, String failureMessage) {
                code[0] = failureCode;
            }
        }.connect();
        waitFor(() -> code[0] != 1);
        assertEquals(0, code[0]);
        events.seen.clear();
    }

    /** A guest logged in through the chooser's guest button; returns the guest. */
    static User guest() throws Exception {
        OriginalLoginActivity activity = open("CHOOSW_LOGIN_STATE");
        ViewGroup list = (ViewGroup) view(activity, "register_return_btn").getParent();
        list.getChildAt(list.getChildCount() - 1).performClick();
        waitFor(() -> SdkCore.getInstance().getUserStore().getCurrentUser() != null);
        User user = assertReachedCore(UserLoginEvent.class, "guest" + SdkCore.getInstance().getUserStore().getCurrentUser().getUserId());
        events.seen.clear();
        return user;
    }

    /**
     * The login reached the core: a success event of type carrying the current user, the login
     * record holding its token, and username in the local account table. Returns the user.
     */
    static User assertReachedCore(Class<? extends Event> type, final String username) throws Exception {
        waitFor(() -> stored(username));
        Event event = events.success(type);
        assertNotNull("no successful " + type.getSimpleName(), event);
        User user = SdkCore.getInstance().getUserStore().getCurrentUser();
        assertSame(user, event instanceof UserLoginEvent ? ((UserLoginEvent) event).getUser()
                : ((UserUpgradeEvent) event).getUser());
        assertEquals(user.getUserId(), SdkCore.getInstance().getLoginSession().getUserId());
        assertEquals(user.getToken(), SdkCore.getInstance().getLoginSession().getLoginToken());
        return user;
    }

    /** The drawable resource an image view shows. */
    static int image(Activity activity, String idName) {
        return Shadows.shadowOf(((ImageView) view(activity, idName)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Whether the local account table holds username. */
    static boolean stored(String username) {
        Cursor row = null;
        try {
            row = SdkCore.getInstance().getDatabase().query("sevenga_user_table_100", null, "username = ?",
                    new String[] {username}, null, null, null);
            return row.getCount() > 0;
        } catch (IllegalStateException closedMeanwhile) { // UserDatabase closes the shared database after each write
            return false;
        } finally {
            if (row != null) {
                row.close();
            }
        }
    }

    static boolean visible(Activity activity, String idName) {
        return view(activity, idName).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private Stages() {
    }
}
